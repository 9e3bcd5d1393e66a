/*
 * Base URL constant; its trailing slash lets Retrofit resolve relative paths against it.
 */
package app.study.api.host;

/** The app's API host (requests go to the api.server setting when it is set). */
public class ApiHosts {
    public static final String HOST = "https://api.school.example/";
}
