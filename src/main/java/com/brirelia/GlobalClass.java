/*
 * Application-wide store of the signed-in user and tournament state. It is the app's Application
 * object, so activities reach the same instance through getApplication(), as GGLoginActivity does
 * when it casts. Plain getters and setters hold the user fields, and the public lists and counters
 * are read and written directly.
 */
package com.brirelia;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalClass extends Application
{

    /**
     * Stays 0 until a login sets it; GGLoginActivity treats only a positive id as signed in.
     */
    private int userId = 0;
    private int tournamentId = 0;
    private int matchId = 0;
    private String username = "";
    private String userfullname = "";
    private String userteamname = "";
    private String tournamentname = "";
    /**
     * Public and mutable, so every activity works on the same list objects in place.
     */
    public ArrayList<HashMap<String, String>> tournamentplayerList = new ArrayList<HashMap<String, String>>();
    public ArrayList<Integer> selectedPlayerIds = new ArrayList<Integer>();
    public ArrayList<Integer> submittedPlayerIds = new ArrayList<Integer>();
   
    /**
     * Public counters start at 0 and are changed directly, with no setters.
     */
    public int intTeamValue = 0;
    public int intAllRounders = 0;
    public int intBowler = 0;
    public int intBatsmen = 0;
    public int intKeeper = 0;
    public int IntPendingTransfer = 0;
    public int intCaptianId = 0;
    public int int12thManId = 0;

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int d)
    {
        this.userId = d;
    }

    public int getTournamentId()
    {
        return tournamentId;
    }

    public void setTournamentId(int d)
    {
        this.tournamentId = d;
    }

    public int getMatchId()
    {
        return matchId;
    }

    public void setMatchId(int d)
    {
        this.matchId = d;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String d)
    {
        this.username = d;
    }
    
    public String getUserTeamname()
    {
        return userteamname;
    }

    public void setUserTeamname(String d)
    {
        this.userteamname = d;
    }

    public String getUserfullname()
    {
        return userfullname;
    }

    public void setUserfullname(String d)
    {
        this.userfullname = d;
    }

    public String getTournamentname()
    {
        return tournamentname;
    }

    public void setTournamentname(String d)
    {
        this.tournamentname = d;
    }


}
