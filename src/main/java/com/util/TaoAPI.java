/*
 * Wraps an optional analytics SDK that is reached only through reflection. getInstance creates the
 * single wrapper and tries to load the SDK class named by clzstr and call its static getInstance,
 * storing the result in the static sdkInstance that every instance method shares. init, login,
 * onPause, onResume, gameexit, event and pay each look up a method of a fixed name and parameter
 * list on that object and invoke it, logging reflection failures. Static helpers supply the
 * arguments: the current Application, a channel string read from manifest meta-data, and a random
 * user id kept in SharedPreferences. getInstance must run first, because it is the only place that
 * sets sdkInstance.
 */
package com.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps TuttiData, which is reached only through reflection, so the app builds and runs without
 * it. Every instance method returns without doing anything while sdkInstance is null.
 */
public class TaoAPI {
    /**
     * Created on the first getInstance call and returned on every later call; sdkInstance is
     * static too, so all callers share one SDK object.
     */
    private static TaoAPI single=null;
    private static Class<?> clz;
    /**
     * Fully qualified name handed to Class.forName; changing it changes which class getInstance
     * tries to load.
     */
    private static String clzstr = "com.welretia.tuttidata.api.TuttiData";
    private static Object sdkInstance;

    private TaoAPI() {

        Log.e("==sdkwrap==", "TaoAPI:无参构造函数 ");
    }

    //静态工厂方法
    public static TaoAPI getInstance() {


        Log.e("==sdkwrap==TaoAPI", "TaoAPI===getInstance");
        if (single == null) {

            single = new TaoAPI();

        }
        // The SDK instance is looked up again on every call. If the class is absent, sdkInstance
        // keeps whatever value it had before.
        try {


            // getClass prints the stack trace and returns null when the class is not on the
            // classpath, so an app without the SDK just gets the wrapper back.
            clz = getClass(clzstr);
            if (clz == null)
                return single;
            Method getInstanceMethod = clz.getDeclaredMethod("getInstance");
            if (getInstanceMethod == null)
                return single;
            // invoke is given a null receiver, which reflection allows only for a static method,
            // so the SDK's getInstance must be static.
            sdkInstance = getInstanceMethod.invoke(null);


        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }

        return single;
    }

    public static Class getClass(String clzstr) {
        Class<?> forName = null;
        try {
            forName = Class.forName(clzstr);

            return forName;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the running Application through the static currentApplication method of the framework
     * class ActivityThread, so callers need no Context; any exception is printed and yields null.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    //初始化
    public void init(String appid, String key) {

        Log.e("=sdkwrap=", "appid: " + appid);
        if (sdkInstance == null)
            return;

        try {


            // getDeclaredMethod sees only methods declared on the SDK class itself, not inherited
            // ones, so the SDK must declare init(Application, String, String, String) exactly.
            Method initMethod = sdkInstance.getClass().getDeclaredMethod("init", Application.class, String.class,String.class,String.class);



            Log.e("==sdkwrap==forNmae", "obj===" + "init2: " + initMethod.toString());
            // Argument order is application, appid, key, then the channel from the manifest
            // meta-data.
            initMethod.invoke(sdkInstance, getApplication(), appid, key, getChannel(getApplication().getApplicationContext()));
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }

    /**
     * Any exception, including a metaData bundle that is null because the manifest has no
     * meta-data, returns ""; a key that is simply absent makes getString return null instead.
     */
    public static String getMetaByKey(Context context, String key) {
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取渠道号
     */

    public static String getChannel(Context context) {
        // 读取清单 meta-data 中的 UMENG_CHANNEL 渠道号
        String channel = "";
        try {
            channel = getMetaByKey(context, "UMENG_CHANNEL");
        } catch (Exception e) {
        }
        // Turns the null from an absent key into "", so getChannel never returns null.
        if (channel == null) {
            channel = "";
        }
        return channel;
    }

    //log in
    public void login() {

        if (sdkInstance == null)
            return;

        try {
            // The id comes from getUniqueID, so repeated launches log in with the same id for as
            // long as the preferences file survives; the account type is always the fixed string
            // "REGISTERED".
            String userId = getUniqueID(getApplication().getApplicationContext());

            Method loginMethod = sdkInstance.getClass().getDeclaredMethod("login", String.class, String.class);
            Log.e("==sdkwrap==forNmae", "obj===" + "login: " + loginMethod.toString());
            loginMethod.invoke(sdkInstance, userId, "REGISTERED");
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }

    /**
     * Preferences file holding the "uuid" entry; put, getStr and the one-argument
     * getSharedPreference all use this name.
     */
    public static final String SP_NAME = "Album";//SharedPreferences 名

    /**
     * Returns the saved id, or makes one: UUID.randomUUID gives 36 characters with four dashes,
     * and removing them leaves 32 hex digits, e.g. "a1b2-..." style becomes "a1b2...". The new id
     * is stored before returning, so later calls read it back.
     */
    public static String getUniqueID(Context context) {
        String uniqueID = getStr(context, "uuid");

        // getStr falls back to "" when nothing is stored, so the empty check is what detects a
        // first run.
        if (uniqueID == null || uniqueID.equals("")) {
            UUID uuid = UUID.randomUUID();
            uniqueID = uuid.toString().replace("-", "");
            TaoAPI.put(context, "uuid", uniqueID);
        }

        return uniqueID;

    }


    //将键值保存到 SharedPreferences
    public static void put(Context context, String key, Object object) {
        // Only String, Integer, Boolean, Float and Long values are written; any other type, or
        // null, matches no branch and commit stores nothing new.
        SharedPreferences sp =
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously, so the id generated by getUniqueID is saved before that
        // method returns; its boolean result is not checked.
        editor.commit();
    }

    public static SharedPreferences getSharedPreference(Context context) {
        return context
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Same as the overload above but lets the caller pick the preferences file name.
     */
    public static SharedPreferences getSharedPreference(Context context, String spname) {
        return context.getSharedPreferences(spname, Context.MODE_PRIVATE);
    }

    /**
     * 获取保存String的SharedPreferences
     */
    public static String getStr(Context context, String key) {
        SharedPreferences sp = getSharedPreference(context);
        return sp.getString(key, "");
    }


    //onpause
    public void onPause() {
        if (sdkInstance == null)
            return;

        try {
            // Looks up a parameterless onPause declared on the SDK class.
            Method onPauseMethod = sdkInstance.getClass().getDeclaredMethod("onPause");
            Log.e("==sdkwrap==forNmae", "obj===" + "onPause: " + onPauseMethod.toString());
            onPauseMethod.invoke(sdkInstance);
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }


    //onResume
    public void onResume() {
        if (sdkInstance == null)
            return;

        try {
            Method onResumeMethod = sdkInstance.getClass().getDeclaredMethod("onResume");
            Log.e("==sdkwrap==forNmae", "obj===" + "onResume: " + onResumeMethod.toString());
            onResumeMethod.invoke(sdkInstance);
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }


    //exit
    public void gameexit() {
        if (sdkInstance == null)
            return;

        try {
            // The SDK method invoked here is named "exit", not "gameexit".
            Method exitMethod = sdkInstance.getClass().getDeclaredMethod("exit");
            Log.e("==sdkwrap==forNmae", "obj===" + "exit: " + exitMethod.toString());
            exitMethod.invoke(sdkInstance);
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }

    //callback 事件上报
    public void event(String code) {
        if (sdkInstance == null)
            return;

        try {
            Log.e("==sdkwrap=", "event: " + code);

            // A single attribute whose value is the manifest channel; the raw Map matches the
            // Map.class parameter of the SDK's event method.
            Map attributes = new HashMap<String, String>();
            attributes.put("渠道", getChannel(getApplication().getApplicationContext()));
            Method eventMethod = sdkInstance.getClass().getDeclaredMethod("event", String.class, Map.class);
            Log.e("==sdkwrap==forNmae", "obj===" + "onResume: " + eventMethod.toString());
            eventMethod.invoke(sdkInstance, code, attributes);
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }

    //pay
    public void pay(String orderId, String productID, int Price) {
        if (sdkInstance == null)
            return;

        try {
            // The SDK method takes (String, String, String, double); the int Price is boxed to
            // Integer and Method.invoke unboxes and widens it, so 600 arrives as 600.0. Arguments
            // are orderId, productID, channel, price.
            Method payMethod = sdkInstance.getClass().getDeclaredMethod("pay", String.class, String.class, String.class, double.class);
            Log.e("==sdkwrap==forNmae", "obj===" + "exit: " + payMethod.toString());
            payMethod.invoke(sdkInstance, orderId, productID, getChannel(getApplication().getApplicationContext()), Price);
        } catch (NoSuchMethodException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        } catch (InvocationTargetException e) {
            Log.e("==sdkwrap==TaoAPI", "TuttiData===" + e.toString());
        }
    }
}
