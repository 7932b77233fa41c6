package com.welbenex.nbzj.login;

/**
 * The 加装电梯 plugin; it is listed with the others, so AppPlugins does the work.
 */
public class AppJzdtPlugins extends AppPlugins {
}
