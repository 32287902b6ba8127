/*
 * Shows one gallery guide: its non-deleted points appear as thumbnails in a cover flow, and the
 * selected point's title, artist, short text and perex fill the cover page. A tab panel switches
 * between a QR scan page, a surroundings page that hosts a local map web page, and the cover page;
 * the surroundings tab is shown only when the first stored Settings row enables the online map.
 * Scanned QR codes, map link clicks and an optional start extra are each resolved to an index in
 * galleryPoints, which selectGalleryPointInCoverFlow and loadPage use to display a point. The map
 * page reports that it is ready with a js-frame:start URL, after which the points are sent to it
 * and GPS positions are forwarded to it while the activity is between onStart and onStop.
 */
package cz.valvatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.zxing.lib.android.integration.IntentIntegrator;
import com.google.zxing.lib.android.integration.IntentResult;

import cz.valvatec.coverflow.CoverFlow;
import cz.valvatec.coverflow.CoverFlowFilesystemAdapter;
import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.entity.GalleryGuideGalleryPoint;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.Settings;
import cz.valvatec.qr.QRCodeInterceptor;
import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;
import cz.valvatec.utils.surroundings.LoadPoisMessage;
import cz.valvatec.utils.surroundings.SwitchMapLayerMessage;
import cz.valvatec.utils.surroundings.UpdateLocationMessage;
import cz.valvatec.view.BackgroundDrawable;
import cz.valvatec.view.NavigationPanelButton;
import cz.valvatec.view.TabPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

public class GuideDetailActivity extends RoboActivity implements TabPanel.TabOnSelectedListener {

    private static final String TAG = "GuideDetailActivity";

    /**
     * Request codes are dispatched in onActivityResult; the QR code reuses the integrator's own
     * request code so that parseActivityResult recognises the returned scan.
     */
    private static final int REQUEST_CODE_IMPORT = 1;
    private static final int REQUEST_CODE_QR     = IntentIntegrator.REQUEST_CODE;

    /**
     * Id passed to showDialog; onCreateDialog builds the dialog only for this id.
     */
    private static final int DIALOG_NO_GALLERY_POINT_FOUND = 1;

    /**
     * Required extra: the primary key of the GalleryGuide that loadData loads.
     */
    @InjectExtra("IN_GALLERY_GUIDE_ID")
    private long galleryGuideId;
    
    /**
     * Optional extra: the guid of a point to preselect on first creation, matched against
     * GalleryPoint.getGuid rather than used as a list index.
     */
    @InjectExtra(value = "IN_GALLERY_POINT_ID", optional = true)
    private Long galleryPointGuid;
    
    /**
     * Points in cover flow order. Index i here is adapter item i, because loadData adds to this
     * list and to the thumbnail list in the same loop, so every index used by loadPage and the
     * find methods refers to this list.
     */
    private List<GalleryPoint> galleryPoints = new ArrayList<GalleryPoint>();

    private DaoSession daoSession;
 
    private TextView txtTitle;
    private TextView txtArtist;
    private TextView txtShortText;
    private TextView txtPerex;
    private TextView txtPageTitle;
    
    private Button btnDetail;
    
    private ImageButton btnQRScan;

    private CoverFlow coverFlow;
    
    private CoverFlowFilesystemAdapter coverImageAdapter;
    
    private ViewGroup perexBackground;

    // location
    private LocationManager locationManager;
    private SurroundingsLocationListener locationUpdateListener;
    
    /**
     * Set once the map page reports it is ready; it is saved in the instance state so that onStart
     * switches GPS updates back on after recreation.
     */
    private boolean locationManagerActivated;
    
    @Inject
    private QRCodeInterceptor qrInterceptor;


    // button panel
    
    private TabPanel tabPanel;
    
    // buttons
    private NavigationPanelButton btnQR;
    private NavigationPanelButton btnSurroundings;
    private NavigationPanelButton btnCover;
    
    // pagers
    
    private View grpScan;
    
    // surroundings page
    private Button btnSurroundingsRefreshConnection;

    private ViewGroup viewSurroundings;
    private ViewGroup surroundingsOfflineView;
    private WebView surroundingsWebInfo;    
    
    private GalleryGuide galleryGuide;
    
    private ViewGroup viewPageCover;
    
    private View pagesWrapper;
    
    /**
     * Index into galleryPoints of the point shown on the cover page; it is saved under
     * "PointLoaded".
     */
    private int loadedPoint;
    
    // preferences
    
    @Inject
    private GuidePreferences settings;
    
    @Inject 
    private GuideDB guideDB;
    
    /**
     * Becomes true only when the stored settings enable the online map; onCreate reads it after
     * loadData to hide the surroundings button.
     */
    private boolean showSurroundingsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_detail_layout);

        loadViews();

		// The session must exist before loadData, which reads every DAO through it.
		daoSession = guideDB.newSession();

        // Restored here rather than in onRestoreInstanceState, so the flag is already set when
        // onStart runs.
        if (savedInstanceState != null) {
            locationManagerActivated = savedInstanceState.getBoolean("LOCATION_UPDATES_ACTIVATED");
		}

		perexBackground.setBackgroundDrawable(new BackgroundDrawable(
		        getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.bg_page_grey)));
        txtPerex.setMaxLines(4);

        coverImageAdapter = new CoverFlowFilesystemAdapter(this);
        // The adapter starts with an empty array; loadData supplies the thumbnail paths once the
        // guide is read.
        coverImageAdapter.setResources(new String[0]);
        coverFlow.setAdapter(coverImageAdapter);
        
        coverFlow.setOnItemClickListener(new CoverFlowOnItemClickListener());
        coverFlow.setOnItemSelectedListener(new CoverFlowOnItemSelectedListener());

        btnDetail.setOnClickListener(new DetailButtonListener());

        btnQRScan.setOnClickListener(new QRScanButtonListener());
        
        btnSurroundingsRefreshConnection.setOnClickListener(new RefreshConnectivityButtonListener());
        
        // The map page needs JavaScript, and the custom client intercepts its js-frame: URLs.
        surroundingsWebInfo.getSettings().setJavaScriptEnabled(true);
        surroundingsWebInfo.setWebViewClient(new SurroundingsWebClient());

        // location manager
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // A single listener instance is kept so that removeUpdates in onStop removes the same
        // object that switchLocationUpdatesOn registered.
        locationUpdateListener = new SurroundingsLocationListener();

        // tabPanel
        
        tabPanel = new TabPanel(this, null, null);

        tabPanel.setOnSelectedListener(this);

        // The order of adding gives tab indexes 0 for QR, 1 for surroundings and 2 for cover,
        // which onTabSelected switches on.
        tabPanel.add(btnQR, grpScan);
        tabPanel.add(btnSurroundings, viewSurroundings);
        tabPanel.add(btnCover, viewPageCover);
        
        // The activity opens on the cover page.
        tabPanel.setSelectedTab(2);
        
        // Must run after the adapter and views are set up, because it fills both; it also sets
        // showSurroundingsTab, which is checked next.
        loadData();

        if (!showSurroundingsTab) {
            btnSurroundings.setVisibility(View.GONE);
        }
        
        // A guide with no visible points has nothing to show, so the activity closes after a short
        // message.
        if (galleryPoints.isEmpty()) {
            Toast.makeText(this, R.string.emptyGalleryGuide, Toast.LENGTH_SHORT).show();
            finish();
        }
        else if (savedInstanceState == null && galleryPointGuid != null) {
            // select from extra
            final int index = findGalleryPointInCoverFlow(galleryPointGuid.longValue());
            selectGalleryPointInCoverFlow(index);
        }
    }

    /**
     * Binds every view field from guide_detail_layout; this must run before any other method
     * touches those fields.
     */
    private void loadViews() {

        viewPageCover = (ViewGroup) findViewById(R.id.pageCover);
        txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        txtPerex = (TextView) findViewById(R.id.txtPerex);
        txtShortText = (TextView) findViewById(R.id.txtShortText);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtArtist = (TextView) findViewById(R.id.txtArtist);

        btnDetail = (Button) findViewById(R.id.btnDetail);

        btnQRScan = (ImageButton) findViewById(R.id.btnQRScan);

        grpScan = findViewById(R.id.scanPage);
        
        viewSurroundings = (ViewGroup) findViewById(R.id.pageSurroundings);
        surroundingsOfflineView = (ViewGroup) findViewById(R.id.noConnectionView);
        surroundingsWebInfo = (WebView) findViewById(R.id.webInfo);
        btnSurroundingsRefreshConnection = (Button) findViewById(R.id.btnRefreshConnection);
        
        btnQR = (NavigationPanelButton) findViewById(R.id.btnQR);
        btnSurroundings = (NavigationPanelButton) findViewById(R.id.btnSurroundings);
        btnCover = (NavigationPanelButton) findViewById(R.id.btnCover);

        coverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);

        perexBackground = (ViewGroup) findViewById(R.id.perexBackground);
        
        pagesWrapper = findViewById(R.id.pagesWrapper);
    }
    
    /**
     * Reads the online-map flag, loads the guide by id, and rebuilds galleryPoints and the
     * matching thumbnail paths, then shows the first point.
     */
    private void loadData() {
        
        // is guide available online?
        final List<Settings> settingList = daoSession.getSettingsDao().loadAll();
        // Only the first Settings row is consulted; a missing row, a null value or any value other
        // than 1 leaves the tab hidden.
        if (settingList != null && settingList.size() > 0) {
            final Settings appSettings = settingList.get(0);
            final Integer onlineMap = appSettings.getOnlineMapGuide();
            if (onlineMap != null && onlineMap == 1) {
                showSurroundingsTab = true;
            }
        }
        
        // Cleared so that a repeated call does not append duplicates.
        galleryPoints.clear();
        
        // load data from db
        galleryGuide = daoSession.getGalleryGuideDao().load(galleryGuideId);

        txtPageTitle.setText(galleryGuide.getTitle());
        
        final List<GalleryGuideGalleryPoint> gpList = galleryGuide.getGalleryGuideGalleryPoints();
        final List<String> gpFiles = new ArrayList<String>(gpList.size());
        
        // Both the guide-to-point link and the point itself must pass isNotDeleted. For example,
        // with three links where the second is deleted, galleryPoints holds two entries at indexes
        // 0 and 1 and the thumbnail array lines up with them.
        for (GalleryGuideGalleryPoint ggp : gpList) {
            // don't add deleted points
            if (GuideUtils.isNotDeleted(ggp)) {
                GalleryPoint gp = ggp.getGalleryPoint();
                if (GuideUtils.isNotDeleted(gp)) {
                    Log.i(TAG, "Adding to coverflow " + gp.getThumbnailPath());
                    galleryPoints.add(gp);
                    gpFiles.add(gp.getThumbnailPath());
                }
            }
        }
        
        // With no points the adapter keeps its empty array and nothing is loaded; onCreate then
        // finishes the activity.
        if (!galleryPoints.isEmpty()) {
            coverImageAdapter.setResources(gpFiles.toArray(new String[gpFiles.size()]));
            coverFlow.setSelection(0, true);
            loadPage(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Updates resume only if the map page has already signalled that it started.
        if (locationManagerActivated) {
            switchLocationUpdatesOn();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Updates are always stopped here, while locationManagerActivated is kept so onStart can
        // restart them.
        switchLocationUpdatesOff();
    }

    /**
     * Builds the single managed dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        if (id == DIALOG_NO_GALLERY_POINT_FOUND) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.noGalleryPointFoundForThisQRAndGuide))
                   .setCancelable(true)
                   .setPositiveButton(getString(R.string.ok), null);
            dialog = builder.create();
        }
        return dialog;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        tabPanel.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and onStart, restoring the selected tab and reloading the text of
        // the point that was saved.
        loadPage(savedInstanceState.getInt("PointLoaded"));
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	tabPanel.onSaveInstanceState(outState);
    	// Stores the shown index so the same point is reloaded after recreation.
    	outState.putInt("PointLoaded", loadedPoint);

    	outState.putBoolean("LOCATION_UPDATES_ACTIVATED", locationManagerActivated);
 	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
        switch(requestCode) {
        
            case REQUEST_CODE_IMPORT:
                // made import attempt
                onResultOfImport(resultCode, intent);
                break;
                
            case REQUEST_CODE_QR:
                // The request code is passed through because parseActivityResult checks it against
                // its own code.
                onResultOfQRReader(requestCode, resultCode, intent);
                break;
                

            default:
                break;
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
       
        // Each tab sets its own background on the shared pages wrapper.
        switch(tabIndex) {
            case 0:
                // QR scan
                pagesWrapper.setBackgroundResource(R.drawable.bg_page_blue);
                break;
        
            case 1:
                // Surroundings
                pagesWrapper.setBackgroundResource(R.drawable.bg_page_blue);

                // webview
                adaptSurroundingsPage(surroundingsWebInfo, surroundingsOfflineView );
                break;
        
            case 2:

                // Page info
                pagesWrapper.setBackgroundColor(getResources().getColor(R.color.black));
                break;
        
            default: 
                break;
                
        }
    }


    /**
     * Provides action after result of QR reader. 
     *  - if read code begins with given customer prefix app is switched to debug mode 
     *  - else the gallery point with the scanned code is selected in the coverflow, or the guide picker is shown if it isn't found
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    private void onResultOfQRReader(int requestCode, int resultCode, Intent intent) {
        // Nothing happens unless the parse yields a result with contents.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        
        if (scanResult != null && scanResult.getContents() != null) {
            String qrCode = scanResult.getContents();
        
            Log.i("TAG", "QR CODE: " + qrCode);
            
            // is debug code?
            String customerDebugPrefix = settings.getCustomerDebugUrl();
            // A code that starts with the customer debug prefix only enables debug mode and never
            // selects a point.
            if (qrCode != null && qrCode.startsWith(customerDebugPrefix)) {
                // switch app to debug mode
                settings.setCustomerDebugEnabled(true);
                Toast.makeText(this, R.string.appIsInDebugMode, Toast.LENGTH_LONG).show();
            }

            else {

                // Every non-debug code is passed to the interceptor first, whether or not it
                // matches a point.
                qrInterceptor.intercept(qrCode);

                // The extracted code may be null; the find step is then skipped and the picker
                // receives a null code.
                String extractedCode = GuideUtils.extractGalleryPointCodeFromQR(qrCode);
                if (extractedCode != null) {
                    // try to find gallery point
                    int index = findGalleryPointInCoverFlow(extractedCode);
                    // A match selects the point and returns, so the picker is skipped. For
                    // example, a code matching galleryPoints index 3 shows the cover page, moves
                    // the cover flow to 3 and loads page 3.
                    if (index >= 0) {
                        selectGalleryPointInCoverFlow(index);
                        return;
                    }
                }
                
                // show picker 
                ActivityLauncher.GuidePickerLauncher launcher = new ActivityLauncher.GuidePickerLauncher();
                // Without a match in this guide, the picker gets the extracted code and the guid
                // of this guide's gallery content.
                launcher.setGalleryPointCode(extractedCode);
                launcher.setGalleryContentGuid(galleryGuide.getGalleryContent().getGuid());
                launcher.call(this);
            }
        }
    }

    /**
     * Selects and displays gallery point.
     * 
     * @param pointIndex index of gallery point
     */
    private void selectGalleryPointInCoverFlow(int pointIndex) {
        Log.d("TAG", "TabIndex found: " + pointIndex);

        // Callers pass -1 when a lookup fails, which shows the not-found dialog instead.
        if (pointIndex >= 0) {
            // The cover tab button is clicked programmatically, so its click handling runs just as
            // for a user tap.
            btnCover.performClick();
            coverFlow.setSelection(pointIndex, true);
            loadPage(pointIndex);
        }
        else {
            showDialog(DIALOG_NO_GALLERY_POINT_FOUND);
        }
    }
    
    
    /**
     * Processes the result of the import activity.
     * 
     * @param resultCode
     * @param intent
     */
    private void onResultOfImport(int resultCode, Intent intent) {
        // Only a successful import leads on; the returned intent must then carry
        // IN_GALLERY_POINT_GUID in its extras.
        if (resultCode == Activity.RESULT_OK) {
            // switch to gallery point detail
            final ActivityLauncher.GalleryPointLauncher launcher = new ActivityLauncher.GalleryPointLauncher();
            // Bundle.getLong returns 0 when the key is absent.
            final long pointGuid = intent.getExtras().getLong("IN_GALLERY_POINT_GUID");
            launcher.setGalleryPointId(pointGuid);
            launcher.call(this);
        }
    }

    /**
     * Displays the {@link GalleryPoint} at the given index of {@link #galleryPoints}.
     * @param pageId desired index of {@link GalleryPoint}
     */
    private void loadPage(int pageId) {
        Log.i("GalleryPointList", "Load Page = " + pageId);
        
        // Indexes at or past the end are ignored and leave the texts and loadedPoint unchanged;
        // for example, pageId 5 with five points does nothing.
        if (pageId < galleryPoints.size()) {
            final GalleryPoint point = galleryPoints.get(pageId); 
    
            txtTitle.setText(point.getTitle());
            txtArtist.setText(point.getArtist() );
            txtShortText.setText(point.getShortText() );
            txtPerex.setText(point.getPerex());
            // Updated only after the texts are set, so it always names the point on screen.
            loadedPoint = pageId;
        }
    }
    
    /**
     * Finds {@link GalleryPoint} by given gallery point code
     * 
     * @param galleryPointCode code of gallery point
     * @return returns index of {@link GalleryPoint} or -1
     */
    private int findGalleryPointInCoverFlow(String galleryPointCode) {
        // Linear search where the first matching code wins if codes repeat; an empty list gives
        // -1. The code must not be null, which the QR handler checks before calling.
        for (int i = 0; i < galleryPoints.size(); i++) {
            GalleryPoint gp = galleryPoints.get(i);
            if (galleryPointCode.equals(gp.getCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds {@link GalleryPoint} by given gallery point id.
     * 
     * @param galleryPointGuid id of gallery point
     * @return returns index of {@link GalleryPoint} or -1
     */
    private int findGalleryPointInCoverFlow(long galleryPointGuid) {
        // Same search by guid; each point's boxed guid is unboxed for the comparison.
        for (int i = 0; i < galleryPoints.size(); i++) {
            GalleryPoint gp = galleryPoints.get(i);
            if (galleryPointGuid == gp.getGuid().longValue()) {
                return i;
            }
        }
        return -1;
    }
    
    
    /**
     * Checks online access. If it's avaiable page lays map of given pois in WebView.
     * If it's not correct message appears.
     * 
     * @param webInfo
     * @param offlineView
     */
    private void adaptSurroundingsPage(WebView webInfo, ViewGroup offlineView) {
        // The asset page is loaded only when a connection exists and the web view is currently
        // hidden, so a visible map is not reloaded on each tab selection or refresh click.
        boolean res = GuideUtils.checkConnection(this);
        if (res && webInfo.getVisibility() == View.GONE) {
            webInfo.loadUrl("file:///android_asset/onlinemap.html");
        }
        // The visibilities are switched after the load decision, because that decision reads the
        // previous visibility of the web view.
        offlineView.setVisibility( res ? View.GONE : View.VISIBLE);
        webInfo.setVisibility( res ? View.VISIBLE : View.GONE);
    }
    
    
    /**
     * Creates OnItemClickListener for Coverflow. On click event doesn't do anything.
     */
    private class CoverFlowOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Creates OnItemSelectedListener for Coverflow. On selected event loads page by new selected position.
     */
    private class CoverFlowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // load
            loadPage(((int)id) );
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    /**
     * Provides action after detail button is clicked. Starts the import activity with selected point.
     */
    private class DetailButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Selected cover item=" + coverFlow.getSelectedItemPosition());
            
            // The cover flow's selected position is the index into galleryPoints, since both were
            // filled in the same order.
            GalleryPoint gp = galleryPoints.get(coverFlow.getSelectedItemPosition() );
            Log.i(TAG, "Launching gallery point detail guid=" + gp.getGuid());
            ActivityLauncher.ImportActivityLauncher launcher;
            launcher = new ActivityLauncher.ImportActivityLauncher();
            launcher.setUrl(gp.getMediaCardsDefinitionUrl());
            launcher.setXmlName(GuideUtils.GALLERYPOINT_UPDATE_XML_FILENAME);
            launcher.setGalleryPointGuid(gp.getGuid());
            // Started for a result, so onResultOfImport receives the outcome under
            // REQUEST_CODE_IMPORT.
            launcher.callForResult(GuideDetailActivity.this, REQUEST_CODE_IMPORT);
        }
    }

    /**
     * Starts QR scan activity after QR scan button is clicked
     */
    private class QRScanButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            IntentIntegrator integrator = new IntentIntegrator(GuideDetailActivity.this);
            // The scan uses GuideCaptureActivity, and its result comes back under REQUEST_CODE_QR.
            integrator.initiateScan(GuideDetailActivity.this, GuideCaptureActivity.class );
        }
    }

    /**
     * Provides real reload of online map if the connection is avaiable again.
     */
    private class RefreshConnectivityButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A refresh click repeats the same connectivity check as selecting the tab.
            adaptSurroundingsPage(surroundingsWebInfo, surroundingsOfflineView);
        }
    }

    /**
     * Provides action after user location is changed. Notify map about this change.
     */
    private class SurroundingsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Each fix is wrapped in an UpdateLocationMessage whose string form is loaded into the
            // map web view.
            UpdateLocationMessage msg = new UpdateLocationMessage(location);
            surroundingsWebInfo.loadUrl(msg.toString());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {
            // When GPS is switched on, a recent last fix is pushed at once instead of waiting for
            // a new one.
            checkLastKnownLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {}
    }

    /**
     * Provides action on click at link in map. Listens on js-frame prefix:
     * js-frame:guid= finds gallery point by guid in given url,
     * js-frame:start acknowledges that map is launched and gallery points can be loaded,
     * js-frame:selectLayer lets the user pick the map layer.
     */
    private class SurroundingsWebClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "Intercepted URL: " + url);

            // True means the URL was handled here; only null and unrecognised URLs fall back to
            // the default handling.
            boolean retValue = true;

            if (url == null) {
                retValue = super.shouldOverrideUrlLoading(view, url);
            }
            else if (url.equals("js-frame:start")) {
                // map is ready (or load)
                Log.d(TAG, "let's load POIs");
                
                // The points are reversed in a copy, so the cover flow order in galleryPoints is
                // unchanged.
                List<GalleryPoint> points = new ArrayList<GalleryPoint>(galleryPoints);
                Collections.reverse(points);
                
                LoadPoisMessage msg = new LoadPoisMessage(points);
                view.loadUrl(msg.toString());
                
                // Setting the flag lets updates resume after recreation through the instance state
                // and onStart.
                locationManagerActivated = true;
                switchLocationUpdatesOn();
            }
            else if (url.startsWith("js-frame:guid=")) {
                // find galleryPoint in coverflow and link it 
                Log.d(TAG, "let's find GalleryPoint in the coverflow");
                try {
                    // The text after the prefix is parsed as a long; for example,
                    // "js-frame:guid=42" yields 42, while non-numeric text throws and is caught
                    // below.
                    String strGuid = url.substring("js-frame:guid=".length() );
                    Log.d(TAG, "found Guid: " + strGuid);
                    final int index = findGalleryPointInCoverFlow(Long.parseLong(strGuid) );
                    if (index >= 0) {
                        selectGalleryPointInCoverFlow(index);
                    } else { 
                        Log.d(TAG, "Cannot find galleryPoint in the galleryGuid!!!");
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Error while finding gallery point - let's ignore it");
                }
            }
            else if (url.startsWith("js-frame:selectLayer")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GuideDetailActivity.this);
                builder.setTitle(R.string.jsMapSelectTitle);
                // The three layers get indexes 0, 1 and 2, and SwitchMapLayerMessage receives that
                // index as which.
                CharSequence items[] = new CharSequence[] {
                    getString(R.string.jsMapBase), getString(R.string.jsMapPhoto), getString(R.string.jsMapTourists)};
                // -1 means no item is preselected.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SwitchMapLayerMessage msg = new SwitchMapLayerMessage(which);
                        view.loadUrl(msg.toString());
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                retValue = super.shouldOverrideUrlLoading(view, url);
            }
            return retValue;
        }
    }
    
    
    private void switchLocationUpdatesOn() {
        // GPS updates arrive at most every 10000 ms and only after a move of at least 10 metres.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationUpdateListener);

        // The last fix is sent right away so the map need not wait for the first update.
        checkLastKnownLocation();
    }

    private void switchLocationUpdatesOff() {
        locationManager.removeUpdates(locationUpdateListener);
    }
    
    private void checkLastKnownLocation() {
        // Posted to the UI thread because the listener loads a URL into the web view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    // check if it is not too old 
                    if (lastKnownLocation.getTime() > (System.currentTimeMillis() - (10 * 60000))) {
                        locationUpdateListener.onLocationChanged(lastKnownLocation);
                    }
                }
            }
        });
    }
    
}
