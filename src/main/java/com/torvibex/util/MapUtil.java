/*
 * Lets the user pick an installed map app and opens it with a route from the stored device
 * location to a given destination. getMapCategory checks installed applications against a fixed
 * package list. showMapSelectDialog turns the names it finds into visible, clickable rows of a
 * dialog. Each row's click calls gotoGaodeMap or gotoGoogleMap, and both take the start point from
 * the latitude and longitude saved in MySharedPreferences.
 */
package com.torvibex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torvibex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Map Intent util
 *
 */
public class MapUtil {

    /**
     * mapArr and mapNames are parallel: the package at index i is shown under the name at the same
     * index, so both arrays must be edited together.
     */
    static String mapArr[] = new String[] { "com.autonavi.minimap",
            "com.google.android.apps.maps" };

    static String mapNames[] = new String[] { "高德地图", "Google地图" };

    /**
     * map category at install and check
     *
     * @param activity
     * @return
     */
    private static List<String> getMapCategory(Activity activity) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = activity.getPackageManager();
        // get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);

        List<String> mapNameList = new ArrayList<String>();
        // The result follows the installed-application order rather than mapArr, and the break
        // stops at the first match, so each installed package adds at most one name.
        for (ApplicationInfo packageInfo : packages) {
            String pkgName = packageInfo.packageName;
            int size = mapArr.length;
            for (int i = 0; i < size; i++) {
                if (mapArr[i].equals(pkgName)) {
                    mapNameList.add(mapNames[i]);
                    break;
                }
            }
        }
        return mapNameList;
    }

    /**
     * show start map screen
     *
     * @param activity
     * @param eLat
     *            end point lat
     * @param eLng
     *            end point lng
     */
    public static void showMapSelectDialog(final Activity activity,
            final String eLat, final String eLng, final String eName) {
        List<String> mapNames = getMapCategory(activity);
        if (mapNames != null && mapNames.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Rows are looked up by id in this inflated view, and only rows for apps that were
            // found are made visible below.
            final View v = inflater.inflate(R.layout.select_map_dialog, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                    .setView(v);
            alertDialog.show();

            if (mapNames != null && mapNames.size() > 0) {
                int sz = mapNames.size();
                // show an entry for each installed map
                for (int i = 0; i < sz; i++) {
                    // Matching uses the display name, so these literals must equal the entries of
                    // mapNames; a renamed entry would leave its row untouched.
                    if (mapNames.get(i).equals("高德地图")) {
                        LinearLayout llGaode = (LinearLayout) v
                                .findViewById(R.id.ll_gaode_map);
                        llGaode.setVisibility(View.VISIBLE);
                        llGaode.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                gotoGaodeMap(activity, eLat, eLng, eName);
                            }
                        });

                    } else if (mapNames.get(i).equals("Google地图")) {
                        LinearLayout llGoogle = (LinearLayout) v
                                .findViewById(R.id.ll_google_map);
                        llGoogle.setVisibility(View.VISIBLE);
                        llGoogle.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                gotoGoogleMap(activity, eLat, eLng, eName);
                            }
                        });
                    }
                }
            }
        }else {
            // Reached when getMapCategory finds none of the listed packages installed.
            T.longToast(activity, "There is no alternative map");
        }

    }

    /**
     * 启动Google Map
     *
     * @param activity
     * @param eLat
     * @param eLng
     * @param eName
     */
    private static void gotoGoogleMap(Activity activity, String eLat,
            String eLng, String eName) {
        String sLat = MySharedPreferences.getInstance().getMyLatitude(activity);
        String sLng = MySharedPreferences.getInstance().getMyLongitude(activity);
        StringBuffer sb = new StringBuffer(
                "http://ditu.google.cn/maps?f=d&source=s_d");
        // Example: a stored start of 31.2/121.4 and a destination of 31.3/121.5 give
        // saddr=31.2,121.4 and daddr=31.3,121.5 in the query; eName is not added to this URL.
        sb.append("&saddr=") .append(sLat).append(",")
                .append(sLng).append("&daddr=").append(eLat)
                .append(",").append(eLng).append("&hl=en");

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));
        intent.addFlags(0);
        // An explicit component sends the URL to that map activity instead of letting the system
        // choose another handler for it.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        activity.startActivity(intent);
    }

    /**
     * 启动高德地图
     *
     * @param activity
     * @param eLat
     * @param eLng
     * @param eName
     */
    private static void gotoGaodeMap(Activity activity, String eLat,
            String eLng, String eName) {
        String sLat = MySharedPreferences.getInstance().getMyLatitude(activity);
        String sLng = MySharedPreferences.getInstance().getMyLongitude(activity);
        StringBuffer sb = new StringBuffer(
                "androidamap://route?sourceApplication=That's");
        // Only the destination name passes through Uri.encode; the coordinates are appended as
        // stored, and the start name is a fixed literal.
        sb.append("&slat=").append(sLat).append("&slon=").append(sLng)
                .append("&sname=").append("我的位置").append("&dlat=").append(eLat)
                .append("&dlon=").append(eLng).append("&dname=").append(Uri.encode(eName))
                .append("&dev=0").append("&m=0").append("&t=1");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));
        // setPackage limits resolution to that one package, so other apps are not offered the
        // route URI.
        intent.setPackage("com.autonavi.minimap");
        activity.startActivity(intent);
    }
}
