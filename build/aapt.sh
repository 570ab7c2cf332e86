#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar goes into
# target/classes (test-scope AARs into target/test-classes), and aapt compiles their resources with
# the app's into R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked gen=target/generated-sources/r
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" target/classes target/test-classes
res=() assets=(-A src/main/assets) pkgs=()
for aar in target/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") dir="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  dest=target/classes; [ "$scope" = test ] && dest=target/test-classes
  if [ -f "$dir/classes.jar" ]; then unzip -qqo "$dir/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; fi
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=it.dorronix.foody\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
