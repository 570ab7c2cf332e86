/*
 * Sign-in screen shown as a centred, dialog-sized window that either registers a new user or logs
 * in a saved one. With a saved name and email in preferences it locks those fields and asks only
 * for the password; otherwise it asks for all three. The button and the keyboard's go action check
 * the fields and the connection. They then log in directly, or show a consent dialog whose
 * positive answer starts registration. Both paths post to the server behind a progress dialog,
 * update preferences, and finish with RESULT_OK for an active account or 2 otherwise.
 */
package it.dorronix.foody;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class UserActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * Reassigned by each register or login call, so the response callbacks dismiss the dialog of
     * the latest request.
     */
    ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);

        nameEdit = ViewUtils.findView(this, R.id.name_edit);
        nameEdit.setOnEditorActionListener(this);
        emailEdit = ViewUtils.findView(this, R.id.email_edit);
        emailEdit.setOnEditorActionListener(this);
        passwordEdit = ViewUtils.findView(this, R.id.password_edit);
        passwordEdit.setOnEditorActionListener(this);

        Button actionButton = ViewUtils.findView(this, R.id.user_button);
        // Saved credentials means both a name and an email are non-empty in preferences; the
        // button then reads access instead of registration.
        if(hasSavedCredentials())
        {
            actionButton.setText(R.string.access);

            UserPrefs userPrefs = UserPrefs.getInstance(this);
            nameEdit.setText(userPrefs.getName());
            // The name and email are prefilled and locked, so login sends the stored email along
            // with only the typed password.
            nameEdit.setEnabled(false);
            emailEdit.setText(userPrefs.getEmail());
            emailEdit.setEnabled(false);

            passwordEdit.requestFocus();
            showKeyboard(passwordEdit);
        }
        else
        {
            actionButton.setText(R.string.registration);

            nameEdit.requestFocus();
            showKeyboard(nameEdit);
        }
        actionButton.setOnClickListener(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId)
    {
        super.setContentView(layoutResId);
        // The window is sized right after the layout is set, which keeps the dialog proportions
        // for any layout passed in.
        sizeDialogWindow();
    }

    @Override
    public void onDialogResult(AppDialog dialog, int which)
    {
        // Dialogs are told apart by tag. Only the consent dialog from confirmRegistration is
        // handled, and only its positive button starts registration.
        switch(dialog.getTag())
        {
            case "registration_dialog":
            {
                if(which == DialogInterface.BUTTON_POSITIVE) register();
                break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.user_button:
            {
                String name = getNameText();
                String email = getEmailText();
                String password = getPasswordText();
                // All three fields are required on both paths, including the name at login, where
                // it is locked to the saved value.
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
                {
                    if(NetworkUtils.isConnected(this))
                    {
                        // Registration first asks for consent to receive the restaurant's offers;
                        // login goes straight to the server.
                        if(hasSavedCredentials()) login();
                        else confirmRegistration();
                    }
                    else showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
                }
                else showMessageDialog("Attenzione", "Assicurati di aver inserito email e password prima di continuare.", "OK");
                break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        // Returning true consumes the action; any action other than next or go returns false and
        // gets the default handling.
        boolean result = true;
        String name = getNameText();
        String email = getEmailText();
        String password = getPasswordText();
        if(actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // Next jumps to the furthest step reached: with an email typed it goes to the
            // password, otherwise with a name it goes to the email. With both empty, focus does
            // not move.
            if(!TextUtils.isEmpty(email)) passwordEdit.requestFocus();
            else if(!TextUtils.isEmpty(name)) emailEdit.requestFocus();
        }
        else if(actionId == EditorInfo.IME_ACTION_GO)
        {
            // Go focuses the first empty field in name, email, password order, and acts like a
            // button press only when all three are filled. For example, with a name and password
            // but no email it focuses the email field.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
            {
                if(TextUtils.isEmpty(name)) nameEdit.requestFocus();
                else if(TextUtils.isEmpty(email)) emailEdit.requestFocus();
                else passwordEdit.requestFocus();
            }
            else onClick(findViewById(R.id.user_button));
        }
        else result = false;

        return result;
    }

    private void sizeDialogWindow()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Clearing and then setting the dim flag leaves it set in every case, and the backdrop is
        // dimmed by 0.8.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 0.8f;
        wlp.alpha = 1.0f;
        // The window takes 70 percent of the screen height and 85 percent of its width: a 1920 by
        // 1080 pixel screen gives 1344 by 918.
        wlp.height = (int)(dm.heightPixels * 0.70f);
        wlp.width = (int)(dm.widthPixels * 0.85f);
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    private void showKeyboard(@NonNull View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @NonNull
    final String getNameText()
    {
        return nameEdit.getText().toString();
    }

    @NonNull
    final String getEmailText()
    {
        return emailEdit.getText().toString();
    }

    @NonNull
    final String getPasswordText()
    {
        return passwordEdit.getText().toString();
    }

    private boolean hasSavedCredentials()
    {
        UserPrefs prefs = UserPrefs.getInstance(this);
        // A null or empty name or email counts as no saved credentials.
        return !(TextUtils.isEmpty(prefs.getName()) || TextUtils.isEmpty(prefs.getEmail()));
    }

    private void register()
    {
        if(NetworkUtils.isConnected(this))
        {
            // The progress dialog covers both the token fetch and the server request, and every
            // success and error callback below dismisses it.
            progressDialog = showProgressDialog("Attendere", "Registrazione in corso...");

            // Registration needs the token from GcmTokenTask, so the server request is built only
            // inside its success callback.
            final GcmTokenTask gcmTokenTask = new GcmTokenTask(this)
            {
                @Override
                public void onSuccess(String token)
                {
                    // Captured as finals so the success branch stores exactly the name and email
                    // that were sent.
                    final String name = getNameText();
                    final String email = getEmailText();
                    final String password = getPasswordText();

                    HashMap<String, String> params = new HashMap<String, String>(5)
                    {
                        {
                            put("name", name);
                            put("email", email);
                            put("password", password);
                            put("token", token);
                            put("platform", "Android");
                        }
                    };
                    ApiRequest request = new ApiRequest(ApiEndpoints.registerUrl, params, new ResponseListener<User>()
                    {
                        @Override
                        public void onResponse(User response)
                        {
                            progressDialog.dismiss();
                            // A failure in the response means the server answered but refused. Its
                            // error text is shown and the screen stays open for another try.
                            if(!response.isFailure())
                            {
                                UserPrefs userPrefs = UserPrefs.getInstance(getContext());
                                // An inactive account still stores its name and email, so the next
                                // visit to this screen takes the login path. It is not marked
                                // logged in, and the result code is 2 instead of RESULT_OK.
                                if(response.isActive())
                                {
                                    userPrefs.setName(name).setEmail(email).setLogged(true);
                                    setResult(RESULT_OK);
                                }
                                else
                                {
                                    userPrefs.setName(name).setEmail(email);
                                    setResult(2);
                                }

                                finish();
                            }
                            else showMessageDialog("Errore", response.getError(), "OK");
                        }

                        @Override
                        public void onError(VolleyError error)
                        {
                            progressDialog.dismiss();
                            showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                        }
                    });
                    request.setShouldCache(false);
                    request.dispatch("request_registration");
                }

                @Override
                public void onError(Exception e)
                {
                    progressDialog.dismiss();
                    showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                }
            };
            // Nothing is sent until the task runs; from here on, every UI update arrives through
            // its callbacks.
            gcmTokenTask.execute();
        }
        else showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
    }

    private void login()
    {
        if(NetworkUtils.isConnected(this))
        {
            progressDialog = showProgressDialog("Attendere", "Autenticazione in corso...");

            // Login sends only the email and password; the name is not part of the request.
            HashMap<String, String> params = new HashMap<String, String>(2)
            {
                {
                    put("email", getEmailText());
                    put("password", getPasswordText());
                }
            };
            ApiRequest request = new ApiRequest(ApiEndpoints.accessUrl, params, new ResponseListener<User>()
            {
                @Override
                public void onResponse(User response)
                {
                    progressDialog.dismiss();
                    if(!response.isFailure())
                    {
                        // Unlike registration, login touches preferences only for an active
                        // account, where it sets the logged flag. An inactive account just
                        // finishes with result 2.
                        if(response.isActive())
                        {
                            UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
                            userPrefs.setLogged(true);
                            setResult(RESULT_OK);
                        }
                        else setResult(2);

                        finish();
                    }
                    else showMessageDialog("Errore", response.getError(), "OK");
                }

                @Override
                public void onError(VolleyError error)
                {
                    progressDialog.dismiss();
                    showMessageDialog("Errore", "Servizio momentaneamente non disponibile.", "OK");
                }
            });
            request.setShouldCache(false);
            request.dispatch("request_auth");
        }
        else showMessageDialog("Errore", "Nessuna connessione di rete attiva.", "OK");
    }

    private void confirmRegistration()
    {
        // The tag links this dialog back to onDialogResult, which starts registration when the
        // accept button is pressed.
        showMessageDialog("Conferma", "Eseguendo la registrazione accetto di ricevere le offerte del ristorante.", "Accetto", "Rifiuto", "registration_dialog");
    }
}
