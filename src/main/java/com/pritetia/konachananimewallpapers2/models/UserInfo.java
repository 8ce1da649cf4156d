/*
 * User record parsed from user.json; voting reads name and PasswordHash.
 */
package com.pritetia.konachananimewallpapers2.Models;

public class UserInfo {
    public int id;
    public String name;
    public String PasswordHash;
    public String[] blacklisted_tags;
    public String ProfilePicURI;
}
