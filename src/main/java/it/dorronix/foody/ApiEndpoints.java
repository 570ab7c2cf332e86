/*
 * Builds the server endpoint URLs the app calls. Each URL is made once, when the interface is
 * first used, by joining one shared base address with a relative path.
 */
package it.dorronix.foody;

public interface ApiEndpoints
{
    /**
     * The base has no trailing slash, so joinUrl adds one: this yields the base followed by
     * "/devices/access". Every constant here repeats the same base, so moving to another server
     * means editing each line.
     */
    String accessUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/access");
    String registerUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/register");
    String updateUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/update");
    String coursesUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/courses");
    String courseUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/course");
    String menuUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/menu");
    String requestUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/request");
    String responseUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/response");
    String uploadCoursesUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "uploads/courses");
    String uploadVideosUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "uploads/videos");
    /**
     * Unlike its neighbours, this one names a fixed HTML file under the uploads path rather than a
     * devices action.
     */
    String paccheriRecipeUrl = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "uploads/tests/paccheri_al_ragu.html");
    String SEARCH_CLIENTS = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/clients");
    String UPDATE_CARD = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/card");
    String ACTIVATE_PROMOTION = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/promotion");
    String UPDATE_TICKET = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/ticket");
    String NEWSLETTER_URL = UrlUtils.joinUrl("http://www.api-host.example/test/foodytest", "devices/newsletter");
}
