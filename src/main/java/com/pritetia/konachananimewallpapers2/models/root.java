/*
 * Holds a post array under a JSON key named root.
 */
package com.pritetia.konachananimewallpapers2.Models;

public class root {
    public post[] root;

}
