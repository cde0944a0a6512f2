/*
 * Builds the list of promoted apps once, at construction, by adding each category in a fixed
 * order. Every entry gets a market URL made from its package name, and when englishOnly is set,
 * entries flagged as non-English are left out. The position of an entry in the list is the index
 * callers keep for rows and for package lookups, so the order of loadAll's calls fixes those
 * indices.
 */
package com.norritec.ads.content;

import android.util.Log;

import com.norritec.more_app.MoreAppItem;
import com.norritec.more_app.R;

import java.util.ArrayList;

public class AppList
{
    /**
     * Filled by the constructor; its positions serve as indices for callers, so reordering the add
     * calls changes which index each app has.
     */
    public ArrayList<MoreAppItem> entries = new ArrayList<MoreAppItem>();
    /**
     * English only or all packages
     */
    boolean englishOnly = true;

    public AppList(boolean english_only)
    {
        // Must be set before loadAll, because addApp reads it for every entry.
        englishOnly = english_only;
        loadAll();
        Log.v("ads", "ads=" + entries.size());
    }

    public void loadAll()
    {
        // The non-English category comes first, so with englishOnly off its entries take the
        // lowest indices.
        addChineseApps(entries);
        addGpsApps(entries);
        addSecurityApps(entries);
        addCircuitApps(entries);
        addPuzzleApps(entries);
        addSportsApps(entries);
        addMathApps(entries);
        addUtilityApps(entries);
        addExpenseApps(entries);
    }

    public void addMathApps(ArrayList<MoreAppItem> src)
    {
        addApp(src,true,R.drawable.moreapp_linearequation, "Linear Equations",	"Solver linear equations", "com.example.linearequation");
        addApp(src,true,R.drawable.moreapp_quadratic,	"Quadratic Equations", "Solve quadratic equation", "com.example.quadratic");
    }

    public void addCircuitApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_8051studio,	"8051 Studio",	"8051 demo project and code wizard",	"com.example.C8051_studio");
        addApp(src, true,R.drawable.moreapp_avr_tutorial,	"AVR Tutorial",	"AVR demo project and code wizard",	"com.example.atmega_tutoriallite");
        addApp(src, true,R.drawable.moreapp_timer_555,	"Timer 555 Calculator",	"NE555 astable & monostable circuit",	"com.example.timer555calculator");
        addApp(src, true,R.drawable.moreapp_eecalculator,	"EE calculator",	"Electronic circuit calculators",	"com.example.eecalculator");
        addApp(src, true,R.drawable.moreapp_rccircuit,	"RC Circuit",	"Calculate R,C by cutoff frequency ",	"com.example.rccircuit");
        addApp(src, true,R.drawable.moreapp_lccircuit,	"LC Circuit",	"Calculate L and C by resonant freq",	"com.example.lccircuit");
    }

    public void addExpenseApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_easyexpense,	"Easy Expese",	"Keep track of income and expense",	"com.example.easyexpense");
    }
    public void addPuzzleApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_2048,	"2048 (5x5)",	"Puzzle game",	"com.example.number2048");
        addApp(src, true,R.drawable.moreapp_puzzle65536,	"65536",	"Puzzle game",	"com.example.number65536");
    }

    public void addChineseApps(ArrayList<MoreAppItem> src)
    {
        // Flagged false, so these two are dropped when englishOnly is set; with it off, the
        // easyexpense package appears twice, and a lookup that keeps the last match finds the
        // English entry added later.
        addApp(src,false,R.drawable.moreapp_octoexpense,	"八達通記帳",	"用NFC讀取八達通卡的餘額及記帳",	"com.example.octo_expense");
        addApp(src,false,R.drawable.moreapp_easyexpense,	"超簡易記帳",	"記錄收入和支出,計算月結餘",	"com.example.easyexpense");
    }

    public void addUtilityApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_cubetimer72,	"Cube Timer",	"Records time for magic cube",	"com.example.cubetimer");
        addApp(src, true,R.drawable.moreapp_sdrefresh72,	"SD Refresh", "Refresh files in SDCard",	"com.example.sdrefresh");
    }

    public void addSportsApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moerapp_bowling,	"My Bowling",	"Record bowling score/ pin location",	"com.example.mybowling");
        addApp(src, true,R.drawable.moreapp_archery,	"Archery Score Keeper", "Keep track archery score",	"com.example.archery");
    }

    public void	addSecurityApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_sesuredel,	"Secure delete",	"Deleted files CANNOT be recovered",	"com.example.securedelete");
        addApp(src, true,R.drawable.moreapp_creditcard72,	"Credit Card Verifier", "To check validity of credit card",	"com.example.creditcardverifier");
    }

    public void	addGpsApps(ArrayList<MoreAppItem> src)
    {
        addApp(src, true,R.drawable.moreapp_gpsloggerlite72,	"GPS Logger Lite",	"Log gps data into SD card",	"com.example.gpsloggerlite");
        addApp(src, true,R.drawable.moreapp_nmeatool72,	"NMEA Tools",	"Log raw NMEA sentences into SD card",	"com.example.nmeapaserpro");
        addApp(src, true,R.drawable.moreapp_gsensordebug72,	"G-Sensor Logger",	"Log accelerometer data CSV file",	"com.example.gsensor_debug");
    }


    public void	addApp(ArrayList<MoreAppItem> src, boolean english, int iconID,String title,String description,String packagename)
    {
        if (englishOnly==true)
        {
            if (english==false) return;
            src.add(new MoreAppItem(iconID,title,description,"market://details?id="+packagename, packagename));
        }
        else
        {
            src.add(new MoreAppItem(iconID,title,description,"market://details?id="+packagename, packagename));
        }
    }
}
