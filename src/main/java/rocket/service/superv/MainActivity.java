/*
 * Main screen of a VPN client. It loads a server list, notices and ad settings from a remote
 * endpoint or from a one-minute local cache, picks a node, writes that node into the shared
 * running config and starts or stops the tunnel service. onCreate copies the bundled resource
 * files and binds to the service through ServiceConnector. It then asks for agreement, restores
 * from saved state, or calls refreshServer. refreshServer either takes the cache through
 * refreshIfStale or runs fetchServerConfig on the executor, then posts SessionSaveTask back to the
 * main thread. setupContent shows notices, builds the banner, loads the ad kept in rewardedAdType1
 * and picks the node to display. Service callbacks keep connectionState and serviceBinder current
 * for the buttons and the menu.
 */
package rocket.service.superv;

import a6.v_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.main.SessionSaveTask;
import app.main.StatusCheckTask;
import app.main.NoOpTask;
import app.main.ServiceStarter;
import app.main.NetworkReportTask;
import app.main.ToastOnClickListener;
import app.main.IntentLauncherListener;
import app.main.ResultHandler;
import app.main.DialogDismisser;
import app.main.UpdateViewTask;
import app.main.ToastTask;
import app.main.ExitListener;
import app.main.ClashToggleListener;
import main.AboutClickListener;
import main.AgreeClickListener;
import main.BannerInitTask;
import main.RewardedAdInitTask;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rocket.service.superv.exempt.activity.ExemptAppActivity;
import rocket.service.superv.settings.activity.SettingsActivity;

import app.ads.AdResponse;
import app.ads.TamperMonitor;
import app.ads.EntryMatcher;
import app.ads.WeightReader;
import app.ads.NetUtil;
import app.ads.AdUtils;
import app.ads.MediaVariant;
import app.ads.HttpSender;
import app.ads.CountryResources;
import app.ads.ConfigModel;
import app.ads.JsonBean;

import app.config.ConfigDefaults;

import connection.ServiceConnector;

import dialog.LoadingDialog;

import app.util.FileUtils;

import app.ipc.TrojanService;

import app.trojan.ConfigStore;
import app.trojan.TrojanConfigList;

import task.BackgroundTask;
import task.MainThreadHub;

import x2.p2_2;
import x2.q2_2;
import x2.r2_2;
import x2.r_2;
import x2.s2_2;

import y3.k30;
import y3.lu;
import y3.nk;
import y3.r30;
import y3.yl;

/**
 * Fields are public because the listener and task classes built with this activity read and write
 * them. serverInfo, lastUpdateTime and the ad slots are set both on the main thread and on
 * executor threads.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnector.Callback, View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public TextView messageView;
    public TextView clashToggle;
    public LoadingDialog loadingDialog;
    public ImageView vpnButton;
    public ImageView connectButton;
    public TextView nodeView;
    public ConfigStore configStore;
    public ActivityResultLauncher<Intent> exemptLauncher;
    public ActivityResultLauncher<Intent> vpnPrepareLauncher;
    public ActivityResultLauncher<Intent> selectNodeLauncher;
    public Activity currentActivity;
    /**
     * Null until refreshIfStale or fetchServerConfig sets it. setupContent, the ad loader and
     * connectToNode read it without a null check.
     */
    public AdResponse serverInfo;
    public BannerAdListener bannerListener;
    public RewardedAdLoader rewardedLoader;
    public a3.a_2 rewardedAdType1;
    public a3.a_2 rewardedAdType2;
    public a3.a_2 rewardedAdType3;
    public TamperMonitor tamperMonitor;
    /**
     * Starts at -1 and is set only by onStateChanged. Value 1 counts as connected: it sets the
     * icon, the saved state and the button's stop action. Values -1 and 3 let the button start a
     * connection.
     */
    public int connectionState = -1;
    /**
     * Connected in onCreate and disconnected in onDestroy, so the binder callbacks below arrive
     * only while the activity exists.
     */
    public final ServiceConnector lifecycleHelper = new ServiceConnector(true);
    /**
     * Guards serviceBinder. Readers copy the reference under the lock and make remote calls
     * outside it, so a slow binder call never holds the lock.
     */
    public final Object lock = new Object();
    public volatile TrojanService serviceBinder = null;
    /**
     * Set by connectToNode. showNodeNote falls back to it when it is given no node.
     */
    public MediaVariant activeNode = null;
    public long lastUpdateTime = 0L;
    /**
     * True between onStop and the next onResume.
     */
    public boolean stopped = false;

    @Override  // androidx.activity.ComponentActivity
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Both the connect image and the node label register this listener, and either one opens
        // the node picker. ResultHandler handles the picked result.
        if (id != 2131296678 && id != 2131296689) {
            return;
        }
        selectNodeLauncher.launch(new Intent(this, SelectNodeActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(2131492894);
        // Result launchers must be registered before the activity reaches STARTED, which is why
        // all three are created here and not on click.
        exemptLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new exemptActivityResultCallback());
        vpnPrepareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new vpnActivityResultCallback());
        selectNodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this));
        ((TextView) findViewById(2131296801)).setText("3.5.1");
        messageView = (TextView) findViewById(2131296778);
        vpnButton = (ImageView) findViewById(2131296811);
        vpnButton.setOnClickListener(new vpnButtonOnClickListener());
        connectButton = (ImageView) findViewById(2131296678);
        connectButton.setOnClickListener(this);
        nodeView = (TextView) findViewById(2131296689);
        nodeView.setOnClickListener(this);
        clashToggle = (TextView) findViewById(2131296492);
        // Reads the "enable_clash" flag from the content provider and treats a missing value as
        // true. The flag only chooses which label the toggle shows.
        int k = PreferencesProvider.getBoolean(getContentResolver(), Uri.parse("content://rocket.service.super/preferences"), "enable_clash", true) ? 2131755158 : 2131755157;
        clashToggle.setText(k);
        clashToggle.setOnClickListener(new ClashToggleListener(this));
        ((ImageView) findViewById(2131296504)).setOnClickListener(new AboutClickListener(this));
        // Copies the certificate, the country database and the default config out of raw
        // resources. The config copy passes false where the other two pass true.
        NetUtil.copyRawResource(this, 2131689472, ConfigDefaults.caCertPath(), true);
        NetUtil.copyRawResource(this, 2131689474, new File(ConfigDefaults.dataDir, "Country.mmdb").getPath(), true);
        NetUtil.copyRawResource(this, 2131689473, ConfigDefaults.configPath(), false);
        // Points the shared running config at the certificate copied just above, so the copy must
        // come first.
        ConfigDefaults.config.setCaCertPath(ConfigDefaults.caCertPath());
        configStore = new TrojanConfigList(ConfigDefaults.configListPath(), false, "", 0L);
        lifecycleHelper.connect(this, this);
        // Clears the first-start flag off the main thread, because the content provider write may
        // block.
        MainThreadHub.ExecutorHolder.instance.executor.execute(new applicationFirstStartInitTask());
        startSessionThread();
        // A blank stored value under key "0" means the agreement has not been accepted. The dialog
        // cannot be cancelled, so the user must pick one of its two buttons.
        boolean needsAgreement = NetUtil.isBlank(AdUtils.readStoredValue(this, "0"));
        if (needsAgreement) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setTitle(2131755329);
            Spanned message = Html.fromHtml(getString(2131755327));
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(2131755328, ExitListener.instance);
            dialogBuilder.setPositiveButton(2131755326, new AgreeClickListener(this));
            dialogBuilder.show();
        } else if (savedInstanceState != null) {
            String jsonStr = savedInstanceState.getString("r", null);
            // "r" is only saved while connected; without it the server info loads as on a start.
            if (NetUtil.isBlank(jsonStr)) {
                refreshServer();
                return;
            }
            new Gson().fromJson(jsonStr, JsonBean.class);
            // Passing true uses the cached server info whatever its age. If that info does not
            // parse with errorCode 0, the process ends.
            if (refreshIfStale(true)) {
                setConnectedIcon(true);
            } else {
                System.exit(0);
            }
        } else {
            refreshServer();
        }
    }

    @Override  // android.app.Activity
    public void onDestroy() {
        // bannerListener stays null until setupContent has built the banner, so this check covers
        // an activity destroyed before any server info arrived.
        if (bannerListener != null && bannerListener.adView != null) {
            bannerListener.adView.a();
        }
        super.onDestroy();
        lifecycleHelper.disconnect(this);
    }

    @Override  // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override  // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131296307:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case 2131296321:
                exemptLauncher.launch(new Intent(this, ExemptAppActivity.class));
                return true;
            case 2131296332:
                // Saving runs only when the running config passes validation. Otherwise a short
                // toast appears and nothing is written.
                if (!ConfigDefaults.config.isValidRunningConfig()) {
                    Toast.makeText(this, 2131755162, Toast.LENGTH_SHORT).show();
                    return true;
                }
                MainThreadHub.ExecutorHolder.instance.executor.execute(new configUpdateTask());
                return true;
            case 2131296337:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case 2131296338:
                return true;
            case 2131296339: {
                TrojanService binder;
                // The binder is copied under the lock, and the remote call runs on the copy
                // outside the lock.
                synchronized (lock) {
                    binder = serviceBinder;
                }
                if (binder != null) {
                    try {
                        binder.dumpDebugInfo();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case 2131296343: {
                // The test URL is handed to the service. Failures toast with elapsed time 0, and a
                // missing binder and a RemoteException each use their own reason string.
                String test = "https://www.google.com";
                TrojanService binder;
                synchronized (lock) {
                    binder = serviceBinder;
                }
                if (binder == null) {
                    showToast(test, false, 0L, getString(2131755333));
                } else {
                    try {
                        binder.setServer(test);
                    } catch (RemoteException e) {
                        showToast(test, false, 0L, getString(2131755332));
                        e.printStackTrace();
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Copies the fields of the config file on disk into the shared running config. If the file
        // cannot be read, the shared config keeps its current values.
        TrojanConfig defaultConfig = FileUtils.readConfig(ConfigDefaults.configPath());
        NetUtil.describeNull(savedInstanceState);
        NetUtil.describeNull(defaultConfig);
        if (defaultConfig != null) {
            TrojanConfig savedConfig = ConfigDefaults.config;
            String remark = defaultConfig.getRemoteServerRemark();
            String remoteAddr = defaultConfig.getRemoteAddr();
            String sni = defaultConfig.getSNI();
            int remotePort = defaultConfig.getRemotePort();
            String password = defaultConfig.getPassword();
            boolean verifyCert = defaultConfig.getVerifyCert();
            boolean enableIpv6 = defaultConfig.getEnableIpv6();
            savedConfig.setRemoteServerRemark(remark);
            savedConfig.setSNI(sni);
            savedConfig.setRemoteAddr(remoteAddr);
            savedConfig.setRemotePort(remotePort);
            savedConfig.setPassword(password);
            savedConfig.setVerifyCert(verifyCert);
            savedConfig.setEnableIpv6(enableIpv6);
        }
    }

    @Override
    public void onResume() {
        stopped = false;
        // A banner that never finished loading gets a fresh request. A loaded banner only gets
        // adView.d().
        if (bannerListener != null && bannerListener.adView != null) {
            if (!bannerListener.loaded) {
                bannerListener.loadBanner();
            } else {
                bannerListener.adView.d();
            }
        }
        super.onResume();
        // Safe to call on every resume, because the monitor thread is created only once per
        // activity instance.
        startSessionThread();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base call must come first so the framework's view state is stored before the extra
        // key is added.
        super.onSaveInstanceState(outState);
        // "r" is written only while connected. Without it, onCreate loads the server info anew.
        if (connectionState == 1) {
            JsonBean model = new JsonBean();
            String jsonString = model.toString();
            outState.putString("r", jsonString);
        }
    }

    @Override
    public void onStop() {
        stopped = true;
        if (bannerListener != null && bannerListener.adView != null) {
            bannerListener.adView.c();
        }
        super.onStop();
    }

    /**
     * Uses cached server info when it is fresh, or always when force is true. It returns true only
     * if that info parsed with errorCode 0 and setupContent ran.
     */
    public final boolean refreshIfStale(boolean force) {
        long currentTime = System.currentTimeMillis();
        long lastFetchTime;
        String dataJson;
        // The data file is read under the AdUtils class lock. Key "1" holds the last fetch time in
        // milliseconds, and a blank file counts as never fetched.
        synchronized (AdUtils.class) {
            dataJson = AdUtils.readDataFile(this);
            if (NetUtil.isBlank(dataJson)) {
                lastFetchTime = 0;
            } else {
                try {
                    lastFetchTime = new JSONObject(dataJson).optLong("1", 0);
                } catch (JSONException e) {
                    // A data file that is not valid JSON ends in this RuntimeException, which the
                    // method does not catch.
                    throw new RuntimeException("Invalid data");
                }
            }
        }
        int cacheValidity = 60000;
        String cachedInfo = AdUtils.readStoredValue(this, "2");
        // The cache is fresh when the fetch time is nonzero, lies in the past, is under 60000 ms
        // old, and cached text exists under key "2". For example, a fetch at 1,000,000 is fresh at
        // 1,030,000 (30,000 ms old) and stale at 1,070,000.
        boolean isValid = lastFetchTime != 0 && lastFetchTime < currentTime && currentTime - lastFetchTime < cacheValidity && !NetUtil.isBlank(cachedInfo);
        if (isValid || force) {
            lastUpdateTime = System.currentTimeMillis();
            serverInfo = NetUtil.parseEnvelope(cachedInfo);
            if (serverInfo.errorCode != 0) {
                return false;
            }
            setupContent();
            NetUtil.describeNull(serverInfo);
            return true;
        }
        return false;
    }

    /**
     * Builds the screen from serverInfo. An error code shows a dialog but does not stop the
     * method, so the banner, ad loading and node choice still run.
     */
    public final void setupContent() {
        NetUtil.describeNull(serverInfo);
        if (serverInfo.errorCode != 0) {
            String errMsg = getString(2131755078);
            // Codes 1 and 2 get their own messages, and any other nonzero code keeps the generic
            // one.
            switch (serverInfo.errorCode) {
                case 1:
                    errMsg = getString(2131755077);
                    break;
                case 2:
                    errMsg = getString(2131755076);
                    break;
            }
            showMessageDialog(errMsg);
            dismissProgressLater(500L);
        }
        if (!NetUtil.isBlank(serverInfo.notice)) {
            messageView.setText(serverInfo.notice);
            messageView.setVisibility(View.VISIBLE);
            messageView.setFocusableInTouchMode(true);
            messageView.setFocusable(true);
            messageView.requestFocus();
        }
        String updateMessage = serverInfo.updateMessage;
        // An empty node list with no update message still shows a dialog, using a fallback text.
        if (serverInfo.nodes.size() == 0 && NetUtil.isBlank(updateMessage)) {
            updateMessage = getString(2131755138);
        }
        // Blanking the ad unit ids must happen before the banner and the ad loader are built
        // below, because both read the ids when they are created.
        if (NetUtil.isCacheValid(currentActivity, serverInfo.cacheKey)) {
            serverInfo.bannerAdUnitId = "";
            serverInfo.interstitialAdUnitId = "";
        }
        s2_2 adSettingsManager = s2_2.b();
        // The ad SDK is initialised only once per process
        boolean shouldInitialize;
        // The check and the set of flag c happen under the same lock, so only one caller passes
        // even when two calls race.
        synchronized (adSettingsManager.a) {
            shouldInitialize = !adSettingsManager.c && !adSettingsManager.d;
            if (shouldInitialize) {
                adSettingsManager.c = true;
            }
        }
        if (shouldInitialize) {
            synchronized (adSettingsManager.e) {
                try {
                    adSettingsManager.a(this);
                    adSettingsManager.f.U1(new r2_2(adSettingsManager));
                    adSettingsManager.f.N0(new lu());
                    Objects.requireNonNull(adSettingsManager.g);
                    Objects.requireNonNull(adSettingsManager.g);
                } catch (RemoteException e2) {
                    r30.h("MobileAdsSettingManager initialization failed", e2);
                }
                nk.a(this);
                // Two flag pairs decide whether setup runs on one of two executors or directly on
                // this thread.
                if (((Boolean) yl.a.e()).booleanValue() && ((Boolean) r_2.d.c.a(nk.N8)).booleanValue()) {
                    r30.b("Initializing on bg thread");
                    k30.a.execute(new p2_2(adSettingsManager, this, 0));
                } else if (((Boolean) yl.b.e()).booleanValue() && ((Boolean) r_2.d.c.a(nk.N8)).booleanValue()) {
                    k30.b.execute(new q2_2(adSettingsManager, this, 0));
                } else {
                    r30.b("Initializing on calling thread");
                    adSettingsManager.d(this);
                }
            }
        }
        // A new banner is added each time setupContent runs. It sits below the message view, whose
        // id is used in the rule, with a 15-pixel top margin.
        q2.h_2 banner = new q2.h_2(this);
        banner.setAdSize(q2.f_2.l);
        banner.setId(View.generateViewId());
        banner.setAdUnitId(serverInfo.bannerAdUnitId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 15, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, 2131296778);
        banner.setLayoutParams(layoutParams);
        ((RelativeLayout) findViewById(2131296812)).addView(banner, layoutParams);
        // The limit of five retries is fixed inside b(). The constructor does not store its second
        // argument.
        bannerListener = new BannerAdListener(banner, 5);
        banner.setAdListener(bannerListener);
        bannerListener.loadBanner();
        // Must follow the ad-id blanking above, since the loader reads
        // serverInfo.interstitialAdUnitId once when it is built.
        loadRewardedAd();
        if (!NetUtil.isBlank(updateMessage)) {
            showMessageDialog(updateMessage);
        }

        MediaVariant picked = null;
        MediaVariant savedNode = loadSavedNode();
        ArrayList<MediaVariant> servers = this.serverInfo.nodes;
        if (servers != null && servers.size() != 0) {
            List<MediaVariant> vs;
            // A saved node that EntryMatcher finds in the current list wins, and the first match
            // is used.
            if (savedNode != null && (vs = servers.stream().filter(new EntryMatcher(savedNode)).collect(Collectors.toList())).size() > 0) {
                picked = vs.get(0);
            } else {
                // No saved node among the servers: take the first by weight
                List<MediaVariant> all = servers.stream().sorted(Comparator.comparingInt(WeightReader.INSTANCE)).collect(Collectors.toList());
                if (all.size() > 0) {
                    picked = all.get(0);
                }
            }
        }

        // picked may be null here, and then showNodeNote falls back to activeNode.
        showNodeNote(picked);
        dismissProgressLater(500L);
    }

    /**
     * The monitor thread is started at most once per activity instance. JNIHelper.init runs on
     * every call, both from onCreate and from onResume.
     */
    public final void startSessionThread() {
        if (tamperMonitor == null) {
            tamperMonitor = new TamperMonitor();
            new Thread(tamperMonitor).start();
        }
        JNIHelper.init();
    }

    /**
     * Ends the process when no server info is loaded. Otherwise it creates the loader once and
     * asks it to load.
     */
    public final void loadRewardedAd() {
        if (serverInfo == null) {
            System.exit(0);
        }
        if (rewardedLoader == null) {
            rewardedLoader = new RewardedAdLoader(1);
        }
        if (rewardedLoader != null) {
            rewardedLoader.load();
        }
    }

    /**
     * A usable cache returns at once. Otherwise a progress dialog shows while
     * remoteConfigUpdateTask fetches on the executor.
     */
    public final void refreshServer() {
        boolean cacheUsed = refreshIfStale(false);
        if (cacheUsed) {
            return;
        }
        showProgress(null);
        MainThreadHub.ExecutorHolder.instance.executor.execute(new remoteConfigUpdateTask());
    }

    public final void showMessageDialog(String text) {
        // Skipping a destroyed or finishing activity keeps the dialog from being attached to a
        // window that is going away.
        if (currentActivity == null || currentActivity.isDestroyed() || currentActivity.isFinishing()) {
            return;
        }
        TextView message = new TextView(currentActivity);
        message.setText(text);
        // Web addresses in the text become tappable links. The 15 dp padding is converted to
        // pixels, so at density 2.0 it is 30 px.
        Linkify.addLinks(message, Linkify.WEB_URLS);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, currentActivity.getResources().getDisplayMetrics());
        message.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        new AlertDialog.Builder(currentActivity).setView(message).setPositiveButton(getString(2131755276), null).setCancelable(false).show();
    }

    /**
     * One dialog is created lazily and reused. A blank text is replaced by the default loading
     * string.
     */
    public final void showProgress(String text) {
        if (NetUtil.isBlank(text)) {
            text = getString(2131755142);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.messageView.setText(text);
        loadingDialog.show();
    }

    /**
     * Reads the node that connectToNode stored under key "5". A missing value, a bad Base64
     * string, an empty stream or a class mismatch all end in the catch and return null.
     */
    public final MediaVariant loadSavedNode() {
        String data = AdUtils.readStoredValue(this, "5");
        // Deserialize using Java Base64 + ObjectInputStream
        try {
            byte[] decoded = Base64.decode(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decoded));
            Object node = ois.readObject();
            ois.close();
            return (MediaVariant) node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the given node's country, or else activeNode's. An unknown code gets an empty name, and
     * the view update is posted to the main handler so any thread may call this.
     */
    public final void showNodeNote(MediaVariant node) {
        String countryCode = null;
        if (node != null) {
            countryCode = node.countryCode;
        } else {
            if (this.activeNode != null) {
                countryCode = this.activeNode.countryCode;
            }
        }

        if (countryCode != null) {
            HashMap<String, Integer> countryMap = CountryResources.nameResByCountry;
            String countryName = "";
            if (countryMap.containsKey(countryCode)) {
                countryName = getString(countryMap.get(countryCode));
            }
            MainThreadHub.ExecutorHolder.instance.handler.post(new UpdateViewTask(this, countryCode, countryName));
        }
    }

    public final void setConnectedIcon(boolean connected) {
        // While connected, the node picker image is dimmed to half and cannot be clicked, so the
        // node cannot change mid-connection.
        if (connected) {
            vpnButton.setImageResource(2131230930);
            connectButton.setClickable(false);
            connectButton.setAlpha(0.5f);
        } else {
            vpnButton.setImageResource(2131230929);
            connectButton.setClickable(true);
            connectButton.setAlpha(1.0f);
        }
    }

    public void dismissProgressLater(long delay) {
        MainThreadHub.ExecutorHolder.instance.handler.postDelayed(new DialogDismisser(this, 0), delay);
    }

    /**
     * The success form formats the URL and the elapsed value, and the failure form formats the URL
     * and the reason. Both use the application context.
     */
    public final void showToast(String url, boolean success, long elapsed, String reason) {
        if (success) {
            Toast.makeText(getApplicationContext(), getString(2131755124, url, String.valueOf(elapsed)), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(2131755153, url, reason), Toast.LENGTH_LONG).show();
        }
    }

    @Override  // connection.ServiceConnector.Callback
    public void onServiceConnected(TrojanService service) {
        synchronized (lock) {
            serviceBinder = service;
        }
    }

    @Override  // connection.ServiceConnector.Callback
    public void onServiceDisconnected() {
        synchronized (lock) {
            serviceBinder = null;
        }
    }

    @Override  // connection.ServiceConnector.Callback
    public void onStateChanged(int state, String message) {
        // Runs the dismisser directly instead of posting it, so the progress dialog closes as soon
        // as a state arrives.
        connectionState = state;
        setConnectedIcon(state == 1);
        new DialogDismisser(this, 0).run();
        if (!NetUtil.isBlank(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override  // connection.ServiceConnector.Callback
    public void onConnectionInfo(String tag, boolean success, long delay, String message) {
        showToast(tag, success, delay, message);
    }

    /**
     * Callback for one ad slot. n() and l() empty the slot so RewardedAdLoader.load can request
     * again. k() counts and reports through reportNetwork.
     */
    public class FullScreenCallback extends v_2 {
        public int adType;

        public FullScreenCallback(int type) {
            adType = type;
        }

        @Override
        public void q() {
        }

        @Override
        public void n(q2.a_2 error) {
            setRewardedAd(MainActivity.this, adType, null);
        }

        @Override
        public void o() {
            if (adType == 2) {
                MainActivity activity = MainActivity.this;
                Objects.requireNonNull(activity);
                throw null;
            }
        }

        @Override
        public void l() {
            setRewardedAd(MainActivity.this, adType, null);
            // Only slot 1 reloads, and only when the server's interstitialReload is nonzero.
            if (adType == 1 && serverInfo.interstitialReload != 0) {
                rewardedLoader.load();
            }
        }

        @Override
        public void k() {
            reportNetwork(MainActivity.this, adType);
        }
    }

    /**
     * Listens to one banner. d() marks it loaded, and b() schedules a retry through BannerInitTask
     * until the count reaches five.
     */
    public class BannerAdListener extends q2.c_2 {
        public int retryCount;
        public boolean loaded = false;
        public q2.h_2 adView;

        public BannerAdListener(q2.h_2 adView, int maxRetries) {
            this.adView = adView;
        }

        /**
         * Resets the retry count and the loaded flag before each fresh request. Any exception
         * while issuing the request ends the process.
         */
        public void loadBanner() {
            loaded = false;
            retryCount = 0;
            try {
                q2.j_2 ad = adView;
                q2.e_2.a_2 builder = new q2.e_2.a_2();
                ad.b(new q2.e_2(builder));
            } catch (Exception e) {
                System.exit(0);
            }
        }

        @Override
        public void b(q2.k_2 error) {
            // The count rises before the test, so failures 1 to 4 each schedule a retry one second
            // later and the fifth gives up.
            if (++retryCount < 5) {
                MainThreadHub.ExecutorHolder.instance.handler.postDelayed(new BannerInitTask(this), 1000L);
            } else {
                loaded = false;
            }
        }

        @Override
        public void e() {
        }

        @Override
        public void d() {
            loaded = true;
        }

        @Override
        public void R() {
            // Banner events are reported under type 5.
            reportNetwork(MainActivity.this, 5);
        }
    }

    /**
     * Wraps the callback for slot 1. load() sends a request only when that slot is empty, so an ad
     * already held is never replaced.
     */
    public class RewardedAdLoader {
        public RewardedLoadCallback callback;

        public RewardedAdLoader(int type) {
            // Any type other than 1 gets an empty ad id, and the callback is built for slot 1
            // whatever type is passed.
            String id = type != 1 ? "" : serverInfo.interstitialAdUnitId;
            callback = new RewardedLoadCallback(1, serverInfo.maxRetries, id);
        }

        public void load() {
            if (getRewardedAd(MainActivity.this, 1) == null) {
                RewardedLoadCallback loadCallback = callback;
                // Attempts and the last ad are cleared before each new request, so retry counting
                // restarts.
                loadCallback.attempts = 0;
                loadCallback.loadedAd = null;
                q2.e_2.a_2 builder = new q2.e_2.a_2();
                q2.e_2 request = new q2.e_2(builder);
                a3.a_2.b(MainActivity.this.currentActivity, loadCallback.adUnitId, request, loadCallback);
            }
        }
    }

    public class RewardedLoadCallback extends a3.b_2 {
        public int adType;
        public String adUnitId;
        public long maxAttempts;
        public int attempts;
        public a3.a_2 loadedAd;

        public RewardedLoadCallback(int type, long maxAttempts, String id) {
            adType = type;
            adUnitId = id;
            this.maxAttempts = maxAttempts;
            attempts = 0;
            loadedAd = null;
        }

        @Override
        public void p(Object ad) {
            a3.a_2 rewardedAd = (a3.a_2) ad;
            setRewardedAd(MainActivity.this, adType, rewardedAd);
            rewardedAd.c(new FullScreenCallback(adType));
            loadedAd = rewardedAd;
        }

        @Override
        public void m(q2.k_2 error) {
            // The count rises before the test. With maxAttempts 3, failures 1 and 2 retry after
            // one second and the third stops. A limit of 0 or 1 means no retry.
            if (++attempts < maxAttempts) {
                MainThreadHub.ExecutorHolder.instance.handler.postDelayed(new RewardedAdInitTask(MainActivity.this, 0), 1000L);
            } else {
                loadedAd = null;
            }
        }
    }

    /**
     * Writes the chosen node into the shared running config. Only a valid config is saved to disk
     * and remembered as the active node. The service start at the end runs in both branches.
     */
    public static void connectToNode(MainActivity activity, MediaVariant node) {
        Objects.requireNonNull(activity);
        if (node == null) {
            System.exit(0);
        } else {
            TrojanConfig config = ConfigDefaults.config;
            config.setSNI(activity.serverInfo.sni);
            config.setRemoteAddr(node.address);
            config.setRemotePort(node.getSelectedValue());
            config.setPassword(node.password);
            if (!ConfigDefaults.config.isValidRunningConfig()) {
                Toast.makeText(activity, 2131755162, Toast.LENGTH_LONG).show();
            } else {
                FileUtils.saveConfig(ConfigDefaults.config, ConfigDefaults.configPath());
                FileUtils.ensureDir(ConfigDefaults.configPath());
                String key = "5";
                activity.activeNode = node;
                // If serialization fails, an empty string is stored. loadSavedNode later reads
                // that as an empty stream and returns null.
                String serialized = "";
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(node);
                    oos.close();
                    serialized = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                } catch (Exception e) {
                }
                AdUtils.storeValue(activity, key, serialized);
                // Passing null makes showNodeNote use activeNode, which was set just above.
                activity.showNodeNote(null);
            }
            MainThreadHub hub = MainThreadHub.ExecutorHolder.instance;
            hub.handler.post(new ServiceStarter(activity, 0));
            hub.executor.execute(new NoOpTask(activity));
        }
    }

    /**
     * Keeps a per-day counter in the cached config under key "7", then hands the new total to
     * NetworkReportTask on the executor.
     */
    public static void reportNetwork(MainActivity activity, int adType) {
        Activity ctx = activity.currentActivity;
        ConfigModel cfg = NetUtil.loadCachedConfig(ctx);
        String dateStr = NetUtil.formatDate(System.currentTimeMillis() / 1000L);
        // The counter is reset once a day
        if (!cfg.label.equals(dateStr)) {
            cfg.retries = 0;
        }
        cfg.retries++;
        cfg.label = dateStr;
        AdUtils.storeValue(ctx, "7", JNIHelper.encode(cfg.toString(), 3));
        int total = cfg.retries;
        MainThreadHub.ExecutorHolder.instance.executor.execute(new NetworkReportTask(activity, adType, total));
    }

    /**
     * Only types 1 to 3 have slots. Any other type is ignored here and reads back as null from
     * getRewardedAd.
     */
    public static void setRewardedAd(MainActivity activity, int adType, a3.a_2 rewardedAd) {
        Objects.requireNonNull(activity);
        switch (adType) {
            case 1:
                activity.rewardedAdType1 = rewardedAd;
                break;
            case 2:
                activity.rewardedAdType2 = rewardedAd;
                break;
            case 3:
                activity.rewardedAdType3 = rewardedAd;
                break;
        }
    }

    public static a3.a_2 getRewardedAd(MainActivity activity, int adType) {
        Objects.requireNonNull(activity);
        switch (adType) {
            case 1:
                return activity.rewardedAdType1;
            case 2:
                return activity.rewardedAdType2;
            case 3:
                return activity.rewardedAdType3;
        }
        return null;
    }

    /**
     * Blocking network call meant for a background thread. It walks the endpoint list and parses
     * the first non-blank body into serverInfo. If every endpoint fails, the empty string is
     * parsed instead.
     */
    public static String fetchServerConfig(MainActivity activity) {
        String remoteConfig = "";
        String signingHash = NetUtil.getSigningHash(activity.currentActivity);
        ArrayList<String> fallbackUrls = NetUtil.getHostList(activity.currentActivity);

        ArrayList<String> endpoints = new ArrayList<>();
        endpoints.add("https://primary.example/api/main");
        // The order is the fixed primary endpoint, then the stored host list, then the fixed
        // backup endpoint.
        endpoints.addAll(fallbackUrls);
        endpoints.add("https://backup.example/api/main");

        // Each endpoint is tried up to three times; a 4xx answer moves on to the next endpoint
        for (int idx = 0; idx < endpoints.size(); idx++) {
            String endpoint = endpoints.get(idx);
            JSONObject payload = IgniterApplication.deviceInfo.toJson();
            try {
                // If the signing hash or the hook-library scan cannot be added, the payload is
                // sent without that field.
                payload.put("h", signingHash);
                payload.put("xlb", TamperMonitor.scanHookLibraries());
            } catch (JSONException je) {
            }
            String responseStr = "";
            for (int retryCount = 0; retryCount < 3; retryCount++) {
                int nextRetry = retryCount + 1;
                Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(endpoint);
                // The payload travels encoded in header "k", and the request carries no body.
                String encryptedBody = JNIHelper.encode(payload.toString(), 2);
                reqBuilder.addHeader("k", encryptedBody);
                Request request = reqBuilder.build();
                try {
                    OkHttpClient client = HttpSender.client;
                    Objects.requireNonNull(client);
                    Response result = client.newCall(request).execute();
                    int code = result.code();
                    // A 4xx answer leaves the retry loop for the next endpoint. A 5xx answer waits
                    // one second and retries. Other non-2xx codes throw and take the backoff path.
                    if (code < 200 || code > 299) {
                        result.close();
                        if (code >= 400 && code < 500) {
                            break;
                        }
                        if (code < 500) {
                            throw new IOException("" + result);
                        }
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        continue;
                    }
                    ResponseBody respBody = result.body();
                    // string() reads the whole body and closes it, so the response needs no
                    // separate close on success.
                    String body = respBody.string();
                    responseStr = body;
                    break;
                } catch (IOException ioe) {
                    // The backoff doubles each time: 2 s after the first failure, 4 s after the
                    // second, 8 s after the third.
                    long delay = (1 << nextRetry) * 1000;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            // The first endpoint that returns a non-blank body ends the search.
            if (!NetUtil.isBlank(responseStr)) {
                remoteConfig = responseStr;
                break;
            }
        }

        activity.serverInfo = NetUtil.parseEnvelope(remoteConfig);
        activity.lastUpdateTime = System.currentTimeMillis();
        Activity ctx = activity.currentActivity;
        // The server's timeout is copied into the cached config and stored encoded under key "7",
        // next to the daily counter.
        int timeout = activity.serverInfo.timeout;
        ConfigModel cfg = NetUtil.loadCachedConfig(ctx);
        cfg.timeout = timeout;
        String storeKey = "7", encoded = JNIHelper.encode(cfg.toString(), 3);
        AdUtils.storeValue(ctx, storeKey, encoded);
        return remoteConfig;
    }

    private class exemptActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult ar) {
            int retCode = ar.getResultCode();
            if (retCode == Activity.RESULT_OK) {
                int st = connectionState;
            }
        }
    }

    /**
     * Handles the system VPN consent screen. Consent shows progress and runs StatusCheckTask on
     * the executor, and a refusal shows a toast.
     */
    private class vpnActivityResultCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult ar) {
            int retCode = ar.getResultCode();
            // RESULT_OK means the VPN consent was granted.
            if (retCode == Activity.RESULT_OK) {
                MainActivity mainAct = MainActivity.this;
                mainAct.showProgress(mainAct.getString(2131755125));
                MainThreadHub.ExecutorHolder.instance.executor.execute(new StatusCheckTask(mainAct));
            } else {
                Toast.makeText(MainActivity.this.currentActivity, 2131755027, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class applicationFirstStartInitTask extends BackgroundTask {
        @Override
        public void run() {
            PreferencesProvider.putBoolean(MainActivity.this.getContentResolver(), Uri.parse("content://rocket.service.super/preferences"), "first_start", false);
        }
    }

    /**
     * Starts or stops the tunnel depending on connectionState.
     */
    private class vpnButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int conn = connectionState;
            // States -1 and 3 start a connection and state 1 stops it. Other states do nothing.
            if (conn != -1 && conn != 3) {
                if (conn == 1) {
                    app.service.TrojanService.stop(getApplicationContext());
                }
            } else {
                // prepare returns null once consent is already held, so the connection starts at
                // once. Otherwise an explanation dialog comes first, and its positive button
                // launches the consent intent.
                Intent prefIntent = VpnService.prepare(getApplicationContext());
                if (prefIntent != null) {
                    androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(currentActivity);
                    Spanned helpText = Html.fromHtml(getString(2131755028));
                    b.setMessage(helpText);
                    b.setNegativeButton(2131755098, new ToastOnClickListener(MainActivity.this));
                    b.setPositiveButton(2131755276, new IntentLauncherListener(MainActivity.this, prefIntent));
                    b.show();
                } else {
                    MainActivity activity = MainActivity.this;
                    activity.showProgress(activity.getString(2131755125));
                    MainThreadHub hub = MainThreadHub.ExecutorHolder.instance;
                    StatusCheckTask task = new StatusCheckTask(activity);
                    hub.executor.execute(task);
                }
            }
        }
    }

    /**
     * Fetches on the executor, then posts SessionSaveTask with the raw response to the main
     * thread.
     */
    class remoteConfigUpdateTask extends BackgroundTask {
        @Override
        public void run() {
            String remoteConfig = fetchServerConfig(MainActivity.this);
            MainThreadHub hub = MainThreadHub.ExecutorHolder.instance;
            SessionSaveTask task = new SessionSaveTask(MainActivity.this, remoteConfig);
            hub.handler.postDelayed(task, 0L);
        }
    }

    class configUpdateTask extends BackgroundTask {
        @Override
        public void run() {
            // Saves the running config to its file, then merges it into the stored list by
            // identifier.
            TrojanConfig cfg = ConfigDefaults.config;
            FileUtils.saveConfig(cfg, ConfigDefaults.configPath());
            TrojanConfigList trojanConfigList = (TrojanConfigList) configStore;
            Objects.requireNonNull(trojanConfigList);
            String idf = cfg.getIdentifier();
            // load gives null for a list file it cannot read, and that file is not written over.
            List<TrojanConfig> trojanConfigs = trojanConfigList.load();
            // A null identifier skips the list update. The success toast is still posted either
            // way.
            if (idf != null && trojanConfigs != null) {
                boolean matched = false;
                // Replace the stored entry with the same identifier, or append a new one
                for (int i = trojanConfigs.size() - 1; i >= 0; i--) {
                    TrojanConfig trojanConfig = trojanConfigs.get(i);
                    if (trojanConfig != null && idf.equals(trojanConfig.getIdentifier())) {
                        trojanConfigs.set(i, cfg);
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    trojanConfigs.add(cfg);
                }
                trojanConfigList.save(trojanConfigs);
            }
            MainActivity activity = MainActivity.this;
            Objects.requireNonNull(activity);
            activity.runOnUiThread(new ToastTask(activity, true));
        }
    }
}
