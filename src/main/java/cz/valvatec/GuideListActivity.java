/*
 * Shows the audio guides for one gallery language in four tabs: a QR scan button, the guides with
 * live status, the other guides, and an about view. onCreate finds the views and opens a database
 * session. It then attaches an adapter to each list's backing ArrayList, and loadData fills those
 * lists from the GalleryContent whose language matches the intent extra. Tapping a guide row opens
 * its detail screen. A QR scan comes back through onActivityResult, which either turns on debug
 * mode or passes the code to the interceptor and the guide picker. TabPanel reports the shown tab
 * through onTabSelected, which swaps the header texts and page background.
 */
package cz.valvatec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.zxing.lib.android.integration.IntentIntegrator;
import com.google.zxing.lib.android.integration.IntentResult;

import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryContentDao;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.qr.QRCodeInterceptor;
import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;
import cz.valvatec.view.NavigationPanelButton;
import cz.valvatec.view.TabPanel;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

/**
 * Activity listing available audio guides.
 * 
 */
public class GuideListActivity extends RoboActivity implements TabPanel.TabOnSelectedListener {

	private static final String TAG = "GuideListActivity";

	/**
	 * Uses the integrator's own request code, which onActivityResult switches on to pick out scan
	 * results.
	 */
	private static final int REQUEST_CODE_QR = IntentIntegrator.REQUEST_CODE;

	/**
	 * RoboGuice fills this from the launching intent. loadData compares it with the GalleryContent
	 * language column.
	 */
	@InjectExtra("IN_GALLERY_CONTENT_LNG_CODE")
	private int galleryContentLngCode;

	/**
	 * Created in onCreate before loadData runs, because loadData builds its query from this
	 * session.
	 */
	private DaoSession daoSession;

	@Inject
	private GuideDB guideDB;

	@Inject
	private GuidePreferences settings;
	
	@Inject
	private QRCodeInterceptor qrInterceptor; 

	private TextView txtPageTitle, txtHeader1, txtHeader2;
	private View pagesWrapper;
	
	private TabPanel tabPanel;

	private NavigationPanelButton btnQR;
	private NavigationPanelButton btnCurrent;
	private NavigationPanelButton btnVisited;
	private NavigationPanelButton btnAbout;

	private ImageView imgGalleryMap;
	private ImageButton btnQRScan;
	private ListView listCurrent;
	private View viewAboutApplication;

	private ListView listVisited;
	/**
	 * Backing list shared with currentGuides. loadData clears and refills it in place, so the
	 * adapter only sees the new rows after notifyDataSetChanged.
	 */
	private List<GalleryGuide> currentGuideList;
	private GuidesAdapter currentGuides;
	private List<GalleryGuide> visitedGuideList;
	private GuidesVisitedAdapter visitedGuides;

	/**
	 * Stays null when loadData finds no matching GalleryContent, and is then passed as null to the
	 * guide picker after a scan.
	 */
	private Long galleryContentId;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must run before loadViews, because findViewById only finds views in the inflated layout.
		setContentView(R.layout.guide_list_layout);

		// loading views
		loadViews();
		
		txtPageTitle.setText( R.string.guideListTitleGuides );

		// Opened before loadData, which needs it for the GalleryContent query.
		daoSession = guideDB.newSession();

		// One listener serves both lists, because it reads the guide from whichever list fired the
		// click.
		final ListItemClickListener itemClickListener = new ListItemClickListener();

		// current view
		currentGuideList = new ArrayList<GalleryGuide>();
		currentGuides = new GuidesAdapter(this, R.layout.guide_list_row, currentGuideList);
		// adding header and footer spacers
		int height = getResources().getDimensionPixelSize( R.dimen.first_item_in_list_height );
		Log.i(TAG, "Height = " + height);
		View emptyView = new View( this );
		emptyView.setMinimumHeight( height );
		// Header and footer spacers are added before setAdapter, since older Android versions
		// reject headers added after the adapter is set.
		listCurrent.addHeaderView( emptyView, null, false );
		emptyView = new View( this );
		emptyView.setMinimumHeight( height );
		listCurrent.addFooterView( emptyView, null, false );
		// setting adapter
		listCurrent.setAdapter(currentGuides);
		listCurrent.setOnItemClickListener(itemClickListener);

		// visited view
		visitedGuideList = new ArrayList<GalleryGuide>();
		visitedGuides = new GuidesVisitedAdapter(this, R.layout.guide_list_visited_row, visitedGuideList);
		// adding header and footer spacers
		emptyView = new View( this );
		emptyView.setMinimumHeight( height );
		listVisited.addHeaderView( emptyView, null, false );
		emptyView = new View( this );
		emptyView.setMinimumHeight( height );
		listVisited.addFooterView( emptyView, null, false );
		// setting adapter
		listVisited.setAdapter(visitedGuides);
		// Both adapters are attached before the loadData call below, so its notifyDataSetChanged
		// reaches both lists.
		listVisited.setOnItemClickListener(itemClickListener);

		// loading data
		loadData();

		btnQRScan.setOnClickListener( new QRScanButtonListener() );
		
		tabPanel = new TabPanel(this, null, null);
		tabPanel.setOnSelectedListener(this);

	    // The order of these add calls sets the tab indices 0 to 3 that onTabSelected switches on:
	    // QR, current, visited, about.
	    tabPanel.add( btnQR, btnQRScan );
	    tabPanel.add( btnCurrent, listCurrent );
	    tabPanel.add( btnVisited, listVisited );
	    tabPanel.add( btnAbout, viewAboutApplication );

	    // Starts on the current-guides tab.
	    tabPanel.setSelectedTab(1);
		
	    // gallery map
	    imgGalleryMap.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//read gallery url from resources
				String url = getString(R.string.galleryURL);
				 
				// Hands the URL from resources to any app that handles ACTION_VIEW, usually a
				// browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});
	    
	}

	/**
	 * Each cast fails with a ClassCastException if the layout id belongs to a different view type.
	 */
	private void loadViews() {
		txtPageTitle = (TextView) findViewById( R.id.txtPageTitle );
		txtHeader1 = (TextView) findViewById( R.id.txtHeader1 );
		txtHeader2 = (TextView) findViewById( R.id.txtHeader2 );
		
		btnQR = (NavigationPanelButton) findViewById( R.id.btnQR );
		btnCurrent = (NavigationPanelButton) findViewById( R.id.btnCurrent );
		btnVisited = (NavigationPanelButton) findViewById( R.id.btnVisited );
		btnAbout = (NavigationPanelButton) findViewById( R.id.btnAbout );
		
		imgGalleryMap = (ImageView) findViewById( R.id.imgGuideMap );
		btnQRScan = (ImageButton) findViewById( R.id.btnQRScan );
		viewAboutApplication = findViewById( R.id.viewAboutApplication );
		listCurrent = (ListView) findViewById( R.id.listCurrent );
		listVisited = (ListView) findViewById( R.id.listVisited );
		
		pagesWrapper = findViewById( R.id.pagesWrapper );
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// tabPanel is not null here, because Android calls onCreate, which builds it, before
		// onRestoreInstanceState.
		tabPanel.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		tabPanel.onSaveInstanceState(outState);
	}

	@Override
	public void onTabSelected(int tabIndex) {
		// The QR tab gets the blue page and the other three get grey. An index outside 0 to 3
		// leaves headers and background unchanged.
		switch ( tabIndex ) {
		case 0:
			// 'QR'
			txtHeader1.setText( R.string.guideListHeader1QR );
			txtHeader2.setText( R.string.guideListHeader2QR );
			pagesWrapper.setBackgroundResource( R.drawable.bg_page_blue );
			break;
		case 1:
			// 'unvisited'
			txtHeader1.setText( R.string.guideListHeader1Guides );
			txtHeader2.setText( R.string.guideListHeader2Guides );
			pagesWrapper.setBackgroundResource( R.drawable.bg_page_grey );
			break;
		case 2:
			// 'visited'
			txtHeader1.setText( R.string.guideListHeader1Visited );
			txtHeader2.setText( R.string.guideListHeader2Visited );
			pagesWrapper.setBackgroundResource( R.drawable.bg_page_grey );
			break;
		case 3:
			// 'about'
			txtHeader1.setText( R.string.guideListHeader1About );
			txtHeader2.setText( R.string.guideListHeader2About );
			pagesWrapper.setBackgroundResource( R.drawable.bg_page_grey );
			break;
		}
	}

	/**
	 * Splits the non-deleted guides of the matching GalleryContent into live guides (current tab)
	 * and all other statuses (visited tab). Both lists are cleared first, so if no content matches
	 * they stay empty, and the adapters are not notified in that case.
	 */
	private void loadData() {
		visitedGuideList.clear();
		currentGuideList.clear();
		
		QueryBuilder<GalleryContent> builder = daoSession.queryBuilder( GalleryContent.class );
		builder.where( GalleryContentDao.Properties.Language.eq(galleryContentLngCode) );
		// greenDAO's unique() returns null when no row matches, which the else branch logs.
		GalleryContent content = builder.unique();

		if ( content != null ) {
			galleryContentId = content.getGuid();
			
			List<GalleryGuide> galleryGuideList = content.getGalleryGuides();

			for(GalleryGuide galleryGuide : galleryGuideList)
			{
				//skip deleted guides
				if ( GuideUtils.isNotDeleted(galleryGuide) ) {
					//and push them to appropriate lists
					if ( GuideUtils.GALLERY_GUIDE_STATUS_LIVE == galleryGuide.getStatus() ) {
						//currently selected
						currentGuideList.add(galleryGuide);
					}else{
						//other visited guides
						visitedGuideList.add(galleryGuide);				
					}
				}
			}

			// Called after both lists are fully rebuilt, so each ListView redraws once from
			// consistent data.
			visitedGuides.notifyDataSetChanged();
			currentGuides.notifyDataSetChanged();
		}
		else {
			Log.w(TAG, "GalleryContent lng=" + galleryContentLngCode + " not found");
		}
	}	

	// process result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case REQUEST_CODE_QR: {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			// Without scan contents, for example when the scan is cancelled, the case ends and
			// nothing else happens.
			if (scanResult != null && scanResult.getContents() != null) {
				// handle scan result
				String qrCode = scanResult.getContents();
				Log.i("TAG", "QR CODE: " + qrCode);
				
				// check if QR code switches application to debug mode 
				String debugUrl = settings.getCustomerDebugUrl();
				// The break here leaves the switch, so a debug code never reaches the interceptor
				// or the guide picker.
				if ( qrCode != null && qrCode.startsWith( debugUrl ) ) {
					// activate debug mode
					settings.setCustomerDebugEnabled( true );
					
					// inform user about switching the debug mode
					Toast.makeText( this, R.string.appIsInDebugMode, Toast.LENGTH_LONG ).show();
					// skip further process
					break;
				}
				
				// intercept event
				qrInterceptor.intercept( qrCode );

				// extract gallery point code
				String galleryPointCode = GuideUtils.extractGalleryPointCodeFromQR(qrCode);
				
				// pick gallery point
				ActivityLauncher.GuidePickerLauncher launcher = new ActivityLauncher.GuidePickerLauncher();
				// The picker gets the point code extracted from the QR text and the gallery
				// content loaded by loadData.
				launcher.setGalleryPointCode(galleryPointCode);
				launcher.setGalleryContentGuid(galleryContentId);
				launcher.call(this);
			}
			break;
		}
		}
	}

	/**
	 * GUIDEs List helpers
	 * 
	 */
	private class GuidesAdapter extends ArrayAdapter<GalleryGuide> {
		
		/**
		 * Decoded thumbnails keyed by guide guid. Entries are only added, so each file is decoded
		 * at most once per adapter, unless the decode fails.
		 */
		private final Map<Long, BitmapDrawable> thumbnailCache = new HashMap<Long, BitmapDrawable>();

		public GuidesAdapter(Context context, int textViewResourceId,
				List<GalleryGuide> items) {
			super(context, android.R.layout.simple_list_item_1, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// convertView is reused when the ListView offers one. Otherwise a new row is inflated,
			// so every path below fills the same row layout.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.guide_list_row, null);
			}
			
			GalleryGuide galleryGuide = getItem(position);
			
			if (galleryGuide != null) {
				
				// Pixel offset that the thumbnail layer is inset from the row's left edge in both
				// background states.
				int indentLeft = getResources().getDimensionPixelSize( R.dimen.guideListPreviewIndentLeft );
				// prepare items for selection list
				Drawable[] drawablesSelected = new Drawable[2];
				// load thumbnail
				BitmapDrawable bitmapDrawable = loadThumbnail( galleryGuide );
				// The drawable comes from the shared cache, so this gravity also applies to other
				// rows that show it. The value is the same on every call.
				bitmapDrawable.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
				// thumbnail
				drawablesSelected[0] = bitmapDrawable;
				// color
				drawablesSelected[1] = getResources().getDrawable( findBackgroundForSelectedRow( galleryGuide.getColor() ) );
				// composed selection background
				LayerDrawable layerDrawableSelected = new LayerDrawable(drawablesSelected);
				// Only the left inset is set. Layer 1, the color patch, is drawn over layer 0, the
				// thumbnail, as LayerDrawable paints in array order.
				layerDrawableSelected.setLayerInset(0, indentLeft, 0, 0, 0);				
				
				// prepare items for normal list
				Drawable[] drawablesNormal = new Drawable[2];
				// thumbnail
				drawablesNormal[0] = bitmapDrawable;
				// color
				drawablesNormal[1] = getResources().getDrawable( findBackgroundForNormalRow( galleryGuide.getColor() ) );
				// composed normal background
				LayerDrawable layerDrawableNormal = new LayerDrawable(drawablesNormal);
				layerDrawableNormal.setLayerInset(0, indentLeft, 0, 0, 0);				
				
				// make states array
				StateListDrawable states = new StateListDrawable();
				// StateListDrawable uses the first state that matches. The empty state matches
				// everything, so it has to be added after the pressed state.
				states.addState(new int[] {android.R.attr.state_pressed}, layerDrawableSelected);
				states.addState(new int[] {}, layerDrawableNormal);

				// fill in the data
				View row = v.findViewById(R.id.listRow);
				row.setBackgroundDrawable( states );

				TextView tt = (TextView) v.findViewById(R.id.label);
				TextView bt = (TextView) v.findViewById(R.id.label2);
				tt.setText(galleryGuide.getTitle());
				bt.setText(galleryGuide.getShortDesc());
			}
			return v;
		}

		private BitmapDrawable loadThumbnail(GalleryGuide galleryGuide) {
			// Cache hit returns at once. On a miss the file is decoded, scaled and stored.
			BitmapDrawable drawable = thumbnailCache.get(galleryGuide.getGuid());
			if ( drawable == null ) {
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inScaled off, the bitmap keeps the file's pixel size instead of being
				// scaled for screen density.
				options.inScaled = false;
				
				int thumbnailWidth = getResources().getDimensionPixelSize( R.dimen.guideListThumbnailWidth );
				int thumbnailHeight = getResources().getDimensionPixelSize( R.dimen.guideListThumbnailHeight );
				
				String name = GuideUtils.getAppDataDirectory() + "/" + galleryGuide.getThumbnailPath();
				Log.d(TAG, "Decoding file : " + name);

				// We create an unscaled bitmap 
				Bitmap bitmap = BitmapFactory.decodeFile(name, options);
				
				// decodeFile returns null for a missing or unreadable file: the row then has no
				// thumbnail, and the file is tried again on the next row.
				if (bitmap == null) {
					return new BitmapDrawable(getResources(), (Bitmap) null);
				}
				Log.d(TAG, "Size of loaded image: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " D=" + bitmap.getDensity());
				
				// Scales to the fixed thumbnail size without keeping the aspect ratio. For
				// example, a 400x300 file with 100x100 dimensions becomes 100x100.
				bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeight, true);

				Log.d(TAG, "Size of resized image: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " D=" + bitmap.getDensity());
				
				drawable = new BitmapDrawable(getResources(), bitmap);
				
				thumbnailCache.put(galleryGuide.getGuid(), drawable);
			}		
			return drawable;
		}

		private int findBackgroundForSelectedRow(int color) {
			// Blue is the default for any color value other than magenta, green or orange.
			int result = R.drawable.guide_table_cell_blue_selected_patch;
			
			switch (color) {
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_MAGENTA:
					result = R.drawable.guide_table_cell_magenta_selected_patch;
					break;
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_GREEN:
					result = R.drawable.guide_table_cell_green_selected_patch;
					break;
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_ORANGE:
					result = R.drawable.guide_table_cell_orange_selected_patch;
					break;
			}

			return result;
		}

		private int findBackgroundForNormalRow(int color) {
			// Uses the same mapping as findBackgroundForSelectedRow, but returns the normal-state
			// patches.
			int result = R.drawable.guide_table_cell_blue_normal_patch;
			
			switch (color) {
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_MAGENTA:
					result = R.drawable.guide_table_cell_magenta_normal_patch;
					break;
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_GREEN:
					result = R.drawable.guide_table_cell_green_normal_patch;
					break;
				case GuideUtils.GALLERY_GUIDE_BACKGROUND_COLOR_ORANGE:
					result = R.drawable.guide_table_cell_orange_normal_patch;
					break;
			}

			return result;
		}
		
	}

	private class GuidesVisitedAdapter extends ArrayAdapter<GalleryGuide> {

		public GuidesVisitedAdapter(Context context, int textViewResourceId,
				List<GalleryGuide> items) {
			super(context, android.R.layout.simple_list_item_1, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Visited rows only show title and short description, with no thumbnail or color
			// background.
			GalleryGuide o = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.guide_list_visited_row, null);
			}
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.label);
				TextView bt = (TextView) v.findViewById(R.id.label2);
				tt.setText(o.getTitle());
				bt.setText(o.getShortDesc());
			}
			return v;
		}
	}

	/**
	 *  List handlers.
	 *
	 */
	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The header spacer counts as position 0, so position is used on the wrapped adapter
			// from the parent and not on currentGuides or visitedGuides. The spacers are added as
			// rows that can't be selected, so a tap on them does not reach this listener.
			final Adapter adapter = parent.getAdapter(); 

			// get related guide
			GalleryGuide galleryGuide = (GalleryGuide) adapter.getItem(position);

			// open guide
			ActivityLauncher.GalleryDetailLauncher launcher = new ActivityLauncher.GalleryDetailLauncher();
			// Opens the detail screen by guid, the same guid that the thumbnail cache uses as its
			// key.
			launcher.setGalleryGuideId( galleryGuide.getGuid() );
			launcher.call(GuideListActivity.this);
		}
	}

	// listen at button event that initializes QR scanning
	private class QRScanButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//initiate scan with our custom scan activity
			IntentIntegrator integrator = new IntentIntegrator(GuideListActivity.this);
			// Starts the scan with GuideCaptureActivity. The result comes back to onActivityResult
			// under REQUEST_CODE_QR.
			integrator.initiateScan( GuideListActivity.this, GuideCaptureActivity.class );
		}
	}

}
