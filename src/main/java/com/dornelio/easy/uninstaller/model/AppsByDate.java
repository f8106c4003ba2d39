/*
 * Same fields as App; this is the app type AppEntryByDate takes.
 */
package com.dornelio.easy.uninstaller.model;

public class AppsByDate extends App {
}
