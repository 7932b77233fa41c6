package com.welbenex.nbzj.login;

/**
 * The app's server and the logged-in customer.
 */
public class ClientEx {

    /** The login and plugin server; a run may point it at another server. */
    public static String SERVER_ADDRESS = "http://203.0.113.10:81";

    public static String CUSTOMERID = "";
}
