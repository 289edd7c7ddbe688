/*
 * Keeps the app's login and account details in one private SharedPreferences file and reads them
 * back with fixed fallbacks. A single instance fronts two static fields, the preferences and one
 * shared editor, which init fills from a Context. Every getter and setter checks those fields for
 * null, so before init reads return their fallback and writes are dropped. Each setter writes one
 * key and applies it at once. saveServerUrl builds the base server address from a ServerInfo and
 * saveUserInfo copies account fields from a UserInfo, both through the same setters.
 */
package com.zenvizo.xtreamproiptv.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvizo.xtreamproiptv.models.ServerInfo;
import com.zenvizo.xtreamproiptv.models.UserInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so the public instance field is the only object, and its state lives
 * in static fields shared by every caller.
 */
public final class AppPreferences {

    private AppPreferences(){
    }

    /**
     * Shared entry point; saveServerUrl and saveUserInfo also write through this field rather than
     * through this.
     */
    public static final AppPreferences instance = new AppPreferences();

    /**
     * Null until init runs, and while it stays null every getter returns its fallback.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is reused by every setter and by clearAll, so each apply commits whatever edits
     * are pending on it, not only the key just put.
     */
    private static SharedPreferences.Editor editor;

    public final void setCreatedAt(String createdAt) {
        // Like every setter here, it puts the key and applies at once; apply updates the in-memory
        // values right away and writes the file in the background, and both steps are skipped
        // before init.
        if (editor != null) {
            editor.putString("createdAt", createdAt);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void clearAll() {
        // Removes every stored key, so afterwards each getter returns its fallback, for example
        // getIsTrail gives "No" and getEndPart gives "demoapp".
        if (editor != null) {
            editor.clear();
        }
        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getExpDate() {
        // Every string getter follows this shape: start from the fallback, read the key with the
        // same fallback, and keep the fallback if getString still returns null, so the result is
        // never null.
        String returnValue = "";
        if (prefs != null) {
            String expdate = prefs.getString("expdate", "");
            if (expdate != null) {
                returnValue = expdate;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getStatus() {
        String returnValue = "";
        if (prefs != null) {
            String status = prefs.getString("status", "");
            if (status != null) {
                returnValue = status;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getActiveConnection() {
        String returnValue = "";
        if (prefs != null) {
            String activeconnection = prefs.getString("activeconnection", "");
            if (activeconnection != null) {
                returnValue = activeconnection;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getCreatedAt() {
        String returnValue = "";
        if (prefs != null) {
            String createdAt = prefs.getString("createdAt", "");
            if (createdAt != null) {
                returnValue = createdAt;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getEndPart() {
        String returnValue = "demoapp";
        if (prefs != null) {
            String endpart = prefs.getString("endpart", "demoapp");
            if (endpart != null) {
                returnValue = endpart;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getIsTrail() {
        String returnValue = "No";
        if (prefs != null) {
            String istrail = prefs.getString("istrail", "No");
            if (istrail != null) {
                returnValue = istrail;
            }
        }
        return returnValue;
    }

    @Nullable
    public final String getMaxConnection() {
        // Unlike the other getters this one is nullable: before init it returns null, after init
        // an empty string when the key is missing.
        return prefs != null ? prefs.getString("MaxConnection", "") : null;
    }

    @NotNull
    public final String getName() {
        String returnValue = "";
        if (prefs != null) {
            String name = prefs.getString("name", "");
            if (name != null) {
                returnValue = name;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getPassword() {
        String returnValue = "";
        if (prefs != null) {
            String password = prefs.getString("password", "");
            if (password != null) {
                returnValue = password;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getUrl() {
        String returnValue = "";
        if (prefs != null) {
            String url = prefs.getString("url", "");
            if (url != null) {
                returnValue = url;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getDefaultEndPart() {
        // Reads the same "endpart" key with the same "demoapp" fallback as getEndPart, so the two
        // return the same value.
        String returnValue = "demoapp";
        if (prefs != null) {
            String endpart = prefs.getString("endpart", "demoapp");
            if (endpart != null){
                returnValue = endpart;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getEndPartPrefix() {
        // Also reads the "endpart" key, but falls back to "com.example." when the key is absent or
        // init has not run.
        String returnValue = "com.example.";
        if (prefs != null) {
            String endpart = prefs.getString("endpart", "com.example.");
            if (endpart != null) {
                returnValue = endpart;
            }
        }
        return returnValue;
    }

    @NotNull
    public final String getUsername() {
        String returnValue = "";
        if (prefs != null) {
            String username = prefs.getString("username", "");
            if (username != null) {
                returnValue = username;
            }
        }
        return returnValue;
    }

    public final void saveServerUrl(@Nullable ServerInfo serverInfo,
                                    @NotNull String url) {
        if (serverInfo != null) {
            String protocol = serverInfo.getProtocol();
            // A missing or empty protocol becomes "http", which also sends the port choice below
            // to the default branch.
            if (protocol == null || protocol.length() == 0) {
                protocol = "http";
            }

            String host = serverInfo.getHost();
            // With no host, the caller's url is kept as the base and only the port and trailing
            // slash are added to it.
            if (host != null && host.length() != 0) {
                url = protocol + "://" + host;
            }

            String port;
            if (protocol != null) {
                // Picks the port field matching the protocol: rtmp and https each have their own,
                // any other protocol uses the plain port.
                switch (protocol) {
                    case "rtmp":
                        port = serverInfo.getRtmpPort();
                        break;
                    case "https":
                        port = serverInfo.getHttpsPort();
                        break;
                    default:
                        port = serverInfo.getPort();
                }
            } else {
                port = serverInfo.getPort();
            }

            String serverUrl;
            if (port == null || port.length() == 0) {
                serverUrl = url + "/";
            } else {
                serverUrl = url + ":" + port + "/";
            }

            instance.setUrl(serverUrl);
        }
    }

    /**
     * Copies account fields from the server reply; a null userInfo leaves stored values unchanged.
     * Each setter applies on its own, so six separate applies run.
     */
    public final void saveUserInfo(@Nullable UserInfo userInfo) {
        if (userInfo != null) {
            instance.setMaxConnection(userInfo.getMaxConnections());
            instance.setStatus(userInfo.getStatus());
            instance.setActiveConnection(userInfo.getActiveConnections());
            instance.setExpDate(userInfo.getExpDate());
            // A trial flag of "0" matches ignoring case and maps to "No"; any other value, null
            // included, maps to "yes".
            instance.setIsTrail(kotlin.text.StringsKt.equals(userInfo.getIsTrial(), "0", true) ? "No" : "yes");
            instance.setCreatedAt(userInfo.getCreatedAt());
        }
    }

    public final void setExpDate(@Nullable String expDate) {
        if (editor != null) {
            editor.putString("expdate", expDate);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setStatus(@Nullable String status) {
        if (editor != null) {
            editor.putString("status", status);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setActiveConnection(@Nullable String activeConnection) {
        if (editor != null) {
            editor.putString("activeconnection", activeConnection);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Must run before any other call; until it does, getters return fallbacks and setters do
     * nothing. Calling it again swaps in a fresh editor on the same file.
     */
    public final void init(@NotNull Context context) {
        prefs = context.getSharedPreferences("xtreamplayerPreference", Context.MODE_PRIVATE);
        // The editor is derived from prefs, so the two are set together here and nowhere else.
        AppPreferences.editor = prefs != null ? prefs.edit() : null;
    }

    public final void setIsTrail(@Nullable String istrail) {
        if (editor != null) {
            editor.putString("istrail", istrail);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setMaxConnection(@Nullable String maxConnection) {
        if (editor != null) {
            editor.putString("MaxConnection", maxConnection);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setName(@NotNull String name) {
        if (editor != null) {
            editor.putString("name", name);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setPassword(@NotNull String password) {
        if (editor != null) {
            editor.putString("password", password);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Stores the full base address; saveServerUrl passes a value that always ends in "/".
     */
    public final void setUrl(@NotNull String url) {
        if (editor != null) {
            editor.putString("url", url);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public final void setUsername(@NotNull String username) {
        if (editor != null) {
            editor.putString("username", username);
        }
        if (editor != null) {
            editor.apply();
        }
    }
}
