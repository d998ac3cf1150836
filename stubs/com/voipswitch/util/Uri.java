/*
 * Parsing keeps what lies inside angle brackets, drops the text up to a first ':' before any '@',
 * and splits off ';' extras and a '/' resource, so <sip:ann@h:5060;transport=tcp> gives user ann,
 * host h:5060 and extra transport=tcp. Printing always uses the sip scheme. Equality and hash
 * compare user@host ignoring case, and when user and host are both null a Uri equals nothing.
 */
package com.voipswitch.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the maker's address type: scheme:user@host[/resource][;extra], as the code parses,
 * prints, compares and passes it in a Parcel.
 */
public class Uri implements Parcelable {
    private String userName;
    private String host;
    private String resource;
    private String extra;

    public Uri() {
    }

    public Uri(Parcel in) {
        userName = in.readString();
        host = in.readString();
        resource = in.readString();
        extra = in.readString();
    }

    public Uri(String userName, String host, String resource, String extra) {
        this.userName = userName;
        this.host = host;
        this.resource = resource;
        this.extra = extra;
    }

    /**
     * There is no pool of released instances: callers make a new one.
     */
    public static Uri obtain(Class type) {
        return null;
    }

    /**
     * Fills into from text such as "Name" &lt;sip:user@host:port;transport=tcp&gt; or
     * user@host/resource; a text without '@' is a user name alone.
     */
    public static Uri parse(String text, Uri into) {
        String s = text.trim();
        int open = s.indexOf('<');
        if (open >= 0) {
            int close = s.indexOf('>', open);
            s = s.substring(open + 1, close < 0 ? s.length() : close);
        }
        int colon = s.indexOf(':');
        if (colon >= 0 && colon < (s.indexOf('@') < 0 ? s.length() : s.indexOf('@'))) {
            s = s.substring(colon + 1);
        }
        int semi = s.indexOf(';');
        into.extra = semi < 0 ? "" : s.substring(semi + 1);
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int at = s.indexOf('@');
        into.userName = at < 0 ? s : s.substring(0, at);
        String rest = at < 0 ? null : s.substring(at + 1);
        into.resource = null;
        if (rest != null && rest.indexOf('/') >= 0) {
            into.resource = rest.substring(rest.indexOf('/') + 1);
            rest = rest.substring(0, rest.indexOf('/'));
        }
        into.host = rest;
        return into;
    }

    public String getScheme() {
        return "sip";
    }

    public String getUserName() {
        return userName;
    }

    public String getNumber() {
        return userName;
    }

    public String getHost() {
        return host;
    }

    public String getResource() {
        return resource;
    }

    public String getBareJid() {
        return host == null ? userName : userName + "@" + host;
    }

    public String asString() {
        StringBuilder sb = new StringBuilder(getScheme()).append(':').append(getBareJid());
        if (resource != null && resource.length() > 0) {
            sb.append('/').append(resource);
        }
        if (extra != null && extra.length() > 0) {
            sb.append(';').append(extra);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uri && getBareJid() != null && getBareJid().equalsIgnoreCase(((Uri) o).getBareJid());
    }

    @Override
    public int hashCode() {
        return getBareJid() == null ? 0 : getBareJid().toLowerCase().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(host);
        dest.writeString(resource);
        dest.writeString(extra);
    }

    public static final Parcelable.Creator<Uri> CREATOR = new Parcelable.Creator<Uri>() {
        @Override
        public Uri createFromParcel(Parcel in) {
            return new Uri(in);
        }

        @Override
        public Uri[] newArray(int size) {
            return new Uri[size];
        }
    };
}
