/*
 * Finds which app stores are installed and opens this app's own details page in one of them.
 * queryInstalledMarketPkgs asks the package manager for activities declaring the app-market
 * category, and getInstalledMarketApk matches installed applications against a fixed list of three
 * store packages. filterInstalledPkgs narrows a given package list to the installed ones.
 * showMarketSelectDialog shows an icon for each store in a MarketInfo list; a tap calls
 * launchAppDetail with that store's package and dismisses the dialog.
 */
package com.torvibex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torvibex.R;
import com.torvibex.bean.MarketInfo;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {

    /**
     * marketPkgName and marketName are parallel arrays: getInstalledMarketApk pairs the package
     * and label that share an index, and showMarketSelectDialog compares against the same package
     * strings.
     */
    private static final String marketPkgName[] = new String[] {
            "com.baidu.appsearch", "com.xiaomi.market","com.android.vending" };
    private static final String marketName[] = new String[] { "百度手机助手",
            "Xiaomi Market", "Google Play" };

    /**
     * 获取客户端安装的Market
     *
     * @param context
     * @return
     */
    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
        ArrayList<String> pkgs = new ArrayList<String>();
        if (context == null) {
            return pkgs;
        }

        Intent intent = new Intent();
        // 为Intent设置Action、Category属性
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        // 通过查询，获得所有能被启动的Activity。
        PackageManager pManager = context.getPackageManager();

        // The result holds one entry per matching activity, so a store exposing two such
        // activities adds its package twice; an empty or null list leaves pkgs empty.
        List<ResolveInfo> appList = pManager.queryIntentActivities(
                intent, 0);
        if (appList != null && appList.size() != 0) {
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                String pkgName = "";
                try {
                    ActivityInfo activityInfo = appList.get(i).activityInfo;
                    pkgName = activityInfo.packageName;
                    MyLogger.e("安装了的应用市场：" + pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If reading activityInfo throws, pkgName stays empty and this check drops the
                // entry instead of adding a blank package.
                if (!TextUtils.isEmpty(pkgName)) {
                    pkgs.add(pkgName);
                }
            }
        }
        return pkgs;
    }

    /**
     * 获取安装的应用
     *
     * @param activity
     * @return
     */
    public static List<MarketInfo> getInstalledMarketApk(
            Activity activity) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = activity.getPackageManager();
        // get a list of installed apps.
        packages = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);

        List<MarketInfo> marketInfoList = new ArrayList<MarketInfo>();
        // The output follows the installed-application order, and each application yields at most
        // one MarketInfo because of the break.
        for (ApplicationInfo packageInfo : packages) {
            String pkgName = packageInfo.packageName;
            int size = marketPkgName.length;
            for (int i = 0; i < size; i++) {
                if (marketPkgName[i].equals(pkgName)) {

                    MyLogger.e("安装了的应用市场：" + pkgName);

                    MarketInfo marketInfo = new MarketInfo ();
                    marketInfo.setName(marketName[i]);
                    marketInfo.setPkgName(marketPkgName[i]);
                    marketInfoList.add(marketInfo);
                    break;
                }
            }
        }
        return marketInfoList;
    }

    public static ArrayList<String> filterInstalledPkgs(Context context,
            ArrayList<String> pkgs) {
        ArrayList<String> installedPkgs = new ArrayList<String>();
        if (context == null || pkgs == null || pkgs.size() == 0) {
            return installedPkgs;
        }

        List<PackageInfo> allPackageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        int li = allPackageInfos.size();
        int lj = pkgs.size();
        // The outer loop runs over the requested packages, so the result keeps their order, and a
        // package listed twice in pkgs and installed appears twice; the work grows with requested
        // times installed packages.
        for (int j = 0; j < lj; j++) {
            for (int i = 0; i < li; i++) {
                String pkg = "";
                String tPkg = pkgs.get(j);
                try {
                    pkg = allPackageInfos.get(i).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(pkg) && pkg.equals(tPkg)) {
                    installedPkgs.add(pkg);
                    break;
                }
            }
        }
        return installedPkgs;
    }

    public static void launchAppDetail(Activity activity, String marketPkg) {
        try {
            // The details page is always for this app's own package name, whichever store is
            // chosen.
            Uri uri = Uri.parse("market://details?id="
                    + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty marketPkg the system resolves the intent itself and may offer a
            // chooser when several stores can handle it; any failure to start is caught and
            // printed.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMarketSelectDialog(final Activity activity,List<MarketInfo> marketInfos) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.select_market_dialog, null);

        ImageView ivXiaomi = (ImageView) v.findViewById(R.id.iv_xiaomi);
        ImageView ivBaidu = (ImageView) v.findViewById(R.id.iv_baidu);
        ImageView ivGoogle = (ImageView) v.findViewById(R.id.iv_google);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                .setView(v);
        final AlertDialog alert = alertDialog.show();
        String pkgName = "" ;
        // Only stores present in marketInfos get their icon made visible; a MarketInfo with any
        // other package changes nothing.
        for (MarketInfo marketInfo:marketInfos){

            pkgName = marketInfo.getPkgName();

            if("com.xiaomi.market".equals(pkgName)) {
                ivXiaomi.setVisibility(View.VISIBLE);
            }else if("com.baidu.appsearch".equals(pkgName)) {
                ivBaidu.setVisibility(View.VISIBLE);
            }else if("com.android.vending".equals(pkgName)) {
                ivGoogle.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached to all three icons whether or not they were made visible, and
        // each one dismisses the dialog through alert after starting the store.
        ivXiaomi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MarketUtils.launchAppDetail(activity, "com.xiaomi.market");
                alert.dismiss();
            }
        });

        ivBaidu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MarketUtils.launchAppDetail(activity, "com.baidu.appsearch");
                alert.dismiss();
            }
        });

        ivGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MarketUtils.launchAppDetail(activity, "com.android.vending");
                alert.dismiss();
            }
        });
    }
}
