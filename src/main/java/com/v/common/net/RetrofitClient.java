/*
 * Holds one lazily created Retrofit client and builds the app's POST and upload observables. Each
 * request adds fixed device fields to a parameter map, plus the user token in every method except
 * invokePostNoToken. The map is encrypted with RsaUtils and the ciphertext is sent under the
 * single key "ep": as a JSON body for posts, and as a part map for uploads. Results pass through
 * CommonObservable's scheduler and response transformers. Methods that bind to the context's
 * DESTROY event cast it to RxAppCompatActivity.
 */
package com.v.common.net;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.v.common.data.UserDao;
import com.v.common.net.interceptor.LogInterceptor;
import com.v.common.util.LogUtils;
import com.v.common.util.RsaUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Applied separately to connect, read and write, in seconds.
     */
    private static final int DEFAULT_TIMEOUT = 10;
    /**
     * Read once when the class loads, before the singleton exists; changing the property later has
     * no effect.
     */
    private static String baseUrl = System.getProperty("app.baseUrl", "http://api.example/");


    //手动创建一个OkHttpClient并设置超时时间等设置
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS))
            .addInterceptor(new LogInterceptor())
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)))
            .build();

    //创建retrofit对象
    private Retrofit retrofit = new Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//支持RxJava
            .baseUrl(baseUrl)
            .build();

    /**
     * Field initializers run in order, so okHttpClient and retrofit exist before this proxy is
     * built.
     */
    private NetApiService apiService = retrofit.create(NetApiService.class);

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes this happen once,
         * even across threads.
         */
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    private RetrofitClient() {
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public NetApiService getApiService() {
        return apiService;
    }

    /**
     * Extra service interfaces share this client, converters and base URL.
     */
    public <T> T create(final Class<T> service) {
        if (service == null) {
            throw new RuntimeException("RecClient service is null!");
        }
        return retrofit.create(service);
    }

    public Observable invokePost(Context context, String serviceUrl) {
        // A fresh mutable map is needed because the overload writes into it.
        return invokePost(context, serviceUrl, new HashMap());
    }

    public Observable invokePost(Context context, String serviceUrl, Map params) {
        // Writes into the caller's map, which must be mutable; this happens outside the try, so a
        // failure here throws directly.
        params.put("token", UserDao.INSTANCE.getUserToken());
        params.put("phoneModel", "android");//电话型号
        params.put("phoneVersion", AppUtils.getAppVersionName());//app版本号
        Map map = new HashMap();
        try {
            String str = RsaUtils.dataEncrypt(params);
            map.put("ep",str);
            JSONObject jsonObject = new JSONObject(map);
            // Only the ciphertext is sent, as {"ep":"<ciphertext>"}.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            // The activity cast sits inside the try, so a non-activity context comes back as an
            // error Observable rather than a throw.
            return apiService.invokePost(serviceUrl, body)
                    .compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY)) //自动取消订阅功能，在页面销毁时无需操作，自动取消请求。
                    .compose(CommonObservable.schedulersTransformer())
                    .compose(CommonObservable.transformer());
        } catch (Exception e) {
            e.printStackTrace();
            // Encryption, JSON or cast failures all surface to the subscriber instead of the
            // caller.
            return Observable.error(e);
        }
    }

    public Observable invokePostNoToken(Context context, String serviceUrl) {
        return invokePostNoToken(context, serviceUrl, new HashMap());
    }

    public Observable invokePostNoToken(Context context, String serviceUrl, Map params) {
        params.put("phoneModel", "android");//电话型号
        params.put("phoneVersion", AppUtils.getAppVersionName());//app版本号
        Map map = new HashMap();
        try{
            map.put("ep",RsaUtils.dataEncrypt(params));
            JSONObject jsonObject = new JSONObject(map);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            return apiService.invokePost(serviceUrl, body)
                    .compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY)) //自动取消订阅功能，在页面销毁时无需操作，自动取消请求。
                    .compose(CommonObservable.schedulersTransformer())
                    .compose(CommonObservable.transformer());
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    /**
     * With no lifecycle binding the context goes unused and the request outlives the screen.
     */
    public Observable invokePostBodyNoLifecycle(Context context, String serviceUrl, Map params) {
        params.put("phoneModel", "android");//电话型号
        params.put("token", UserDao.INSTANCE.getUserToken());
        params.put("phoneVersion", AppUtils.getAppVersionName());//app版本号
        Map map = new HashMap();
        try {
            map.put("ep",RsaUtils.dataEncrypt(params));
            JSONObject jsonObject = new JSONObject(map);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            return apiService.invokePost(serviceUrl, body)
                    .compose(CommonObservable.schedulersTransformer())
                    .compose(CommonObservable.transformer());
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.error(e);
        }
    }

    public Observable upLoad(Context context, String serviceUrl, String file) {
        File pic = new File(file);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), pic);
        Map params = new HashMap();
        params.put("phoneModel", "android");//电话型号
        params.put("token", UserDao.INSTANCE.getUserToken());
        params.put("phoneVersion", AppUtils.getAppVersionName());//app版本号
        Map map = new HashMap();
        try {
            // Unlike the posts, a failed encryption is only printed; the upload still goes out,
            // with an empty map.
            map.put("ep",RsaUtils.dataEncrypt(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //这里的partName是用image
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", pic.getName(), requestBody);
        // The cast is outside any try here, so a non-activity context throws to the caller.
        return apiService.uploadFile(serviceUrl, map, body).compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY))
                .compose(CommonObservable.schedulersTransformer())
                .compose(CommonObservable.transformer());

    }

    public Observable uploadPic(Context context, String serviceUrl, List<String> files) {
        // Each path becomes an "images" part in list order; an empty list sends no file parts.
        List<MultipartBody.Part> pics = new ArrayList<>(files.size());
        for (int i = 0; i < files.size(); i++) {
            File pic = new File(files.get(i));
            LogUtils.e("test",files.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), pic);
            pics.add(MultipartBody.Part.createFormData("images", pic.getName(), requestBody));
        }
        Map params = new HashMap();
        params.put("phoneModel", "android");//电话型号
        params.put("token", UserDao.INSTANCE.getUserToken());
        params.put("phoneVersion", AppUtils.getAppVersionName());//app版本号
        Map map = new HashMap();
        try {
            map.put("ep",RsaUtils.dataEncrypt(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiService.uploadPic(serviceUrl, map, pics).compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY))
                .compose(CommonObservable.schedulersTransformer())
                .compose(CommonObservable.transformer());
    }
}
