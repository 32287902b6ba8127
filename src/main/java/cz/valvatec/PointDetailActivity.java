/*
 * Shows one gallery point's media cards, read by id from a fresh database session, and splits them
 * into three lists: text, image and online cards become pages of a ViewPager, while audio and
 * video cards fill two ListViews, each group in its own tab. onCreate wires the views and
 * adapters, then loadCards fills the lists and notifies the adapters; if every list is empty it
 * shows a toast and finishes, otherwise it opens the first non-empty tab. Switching tabs restyles
 * the shared top panel and attaches or detaches the AudioPlayer as the AudioService listener,
 * stopping playback outside the audio tab. A tapped image opens from a cached file, or a download
 * activity runs first and its result is cached and shown.
 */
package cz.valvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import cz.valvatec.audio.AudioPlayer;
import cz.valvatec.audio.AudioService;
import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointMediaCard;
import cz.valvatec.entity.MediaCard;
import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuidePreferences;
import cz.valvatec.utils.GuideUtils;
import cz.valvatec.view.NavigationPanelButton;
import cz.valvatec.view.PageIndicator;
import cz.valvatec.view.TabPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

/**
 * Activity for point detail.
 */
public class PointDetailActivity extends RoboActivity implements TabPanel.TabOnSelectedListener {
	/** Logging tag. */
	private static final String TAG = "GalleryPointDetailTabActivity";
	/**
	 * Extra key under which the card title is passed to the download screen.
	 */
	private static final String IMAGE_SCREEN_TITLE = "title";
	
	/**
	 * Request code that routes the download activity's result to onActivityResult.
	 */
	private static final int REQUEST_DOWNLOAD_IMAGE = 1;

	/**
	 * Filled by RoboGuice from the launching intent's "IN_GALLERY_POINT_ID" extra before onCreate
	 * runs; loadCards loads the point with this id.
	 */
	@InjectExtra(value = "IN_GALLERY_POINT_ID")
	private long galleryPointId;
	private GalleryPoint galleryPoint;
	
	@Inject
	private GuideDB guideDB;
	@Inject
	private GuidePreferences guidePreferences;

	/**
	 * Pages of the ViewPager: text, image and online cards, in the order the point lists them;
	 * also sizes the page indicator.
	 */
	private List<MediaCard> mcTextList;
	private List<MediaCard> mcVideoList;
	/**
	 * Audio cards; a list index here is the track number handed to AudioPlayer and compared in
	 * AudioAdapter.
	 */
	private List<MediaCard> mcAudioList;

	private TextAndImagePagerAdapter textImagesAdapter;
	private VideoAdapter videoListAdapter;
	private AudioAdapter audioListAdapter;

	private ViewGroup topSubPanel;
	private NavigationPanelButton btnInfo;
	private NavigationPanelButton btnVideo;
	private NavigationPanelButton btnAudio;
	private ViewGroup videoSection;
	private ListView listVideo;
	private TextView txtVideoEmpty;
	private ImageView imgVideoEmpty;
	private ViewGroup audioSection;
	private ListView listAudio;
	private TextView txtAudioEmpty;
	private ImageView imgAudioEmpty;
	private ViewPager viewPager;
	private TextView txtPageTitle;
	private TextView txtHeader1;
	private TextView txtHeader2;
	// Text&Image panel
	private ViewGroup viewTextImages;
	private ViewGroup pagerIndicator;
	// Song progress bar and audio buttons
	private SeekBar seekBar;
	private ImageView playButton;

	/**
	 * Opened once in onCreate and cleared on every loadCards so entities are read afresh.
	 */
	private DaoSession daoSession;
	private PageIndicator pageIndicator;
	private TabPanel tabPanel;
	private AudioPlayer audioPlayer;
	private View pagesWrapper;
	private View zigzag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcTextList = new ArrayList<MediaCard>();
		setContentView(R.layout.point_detail_layout);
		// Views must be looked up before any adapter or listener below touches them.
		loadViews();

		textImagesAdapter = new TextAndImagePagerAdapter();
		viewPager.setAdapter(textImagesAdapter);
		
		mcVideoList = new ArrayList<MediaCard>();
		videoListAdapter = new VideoAdapter(this, R.layout.point_detail_video_list_row, mcVideoList);
		// The same height is used for the empty header and footer spacers of both lists, padding
		// the first and last rows.
		int height = getResources().getDimensionPixelSize(R.dimen.first_item_in_list_height);
		Log.i(TAG, "Height = " + height);
		View header = new View(this);
		header.setMinimumHeight(height);
		listVideo.addHeaderView(header, null, false);
		View footer = new View(this);
		footer.setMinimumHeight(height);
		listVideo.addFooterView(footer, null, false);
		listVideo.setAdapter(videoListAdapter);
		listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {
				// The adapter of a ListView with header and footer is a wrapper, so the raw
				// position maps to the card here; the header and footer spacers can't be selected,
				// so a tap on them does not reach this listener.
				Adapter a = parent.getAdapter();
				MediaCard mc = (MediaCard) a.getItem(position);
				ActivityLauncher.VideoPlayerLauncher launcher = new ActivityLauncher.VideoPlayerLauncher();
				launcher.setUrl(mc.getMediaUrl());
				int result = launcher.call(PointDetailActivity.this);
				if (result == ActivityLauncher.VideoPlayerLauncher.RETURN_CODE_NO_PLAYER) {
					showDialog(DIALOG_NO_VIDEO_PLAYER);
				} else if (result == ActivityLauncher.VideoPlayerLauncher.RETURN_CODE_NO_NETWORK) {
					showDialog(DIALOG_NO_NETWORK_CONNECTION);
				}
			}
		});
		
		mcAudioList = new ArrayList<MediaCard>();
		audioListAdapter = new AudioAdapter(this, R.layout.point_detail_audio_list_row, mcAudioList);
		header = new View(this);
		header.setMinimumHeight(height);
		listAudio.addHeaderView(header);
		footer = new View(this);
		footer.setMinimumHeight(height);
		listAudio.addFooterView(footer, null, false);
		listAudio.setAdapter(audioListAdapter);
		listAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {
				// The audio header spacer is added selectable, so its tap arrives here with
				// position 0; subtracting the header count (1) gives -1 and is ignored, while a
				// tap on position 1 plays track 0.
				final int filePosition = position - listAudio.getHeaderViewsCount();
				if (filePosition < 0) {
					return;
				}
				if (GuideUtils.checkConnection(getApplicationContext())) {
					Adapter a = parent.getAdapter();
					// The raw position is used with the wrapping adapter, which skips the header,
					// so it yields the same card as filePosition in the plain list.
					MediaCard mc = (MediaCard) a.getItem(position);
					audioPlayer.playAudio(filePosition, mc.getMediaUrl());
				} else {
					showDialog(DIALOG_NO_NETWORK_CONNECTION);
				}
			}
		});
		
		// Built after audioListAdapter because the player is given that adapter;
		// AudioAdapter.getView reads the player back, which is fine since rows are laid out only
		// after onCreate.
		audioPlayer = new AudioPlayer(seekBar, playButton, txtHeader1, txtHeader2, audioListAdapter);

		daoSession = guideDB.newSession();
		loadCards();
		// Nothing to show in any tab, so the screen closes straight away and no tab panel or
		// indicator is built.
		if (mcTextList.isEmpty() && mcVideoList.isEmpty() && mcAudioList.isEmpty()) {
			Toast.makeText(this, R.string.emptyGalleryPoints, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// One indicator dot per pager page.
			pageIndicator = new PageIndicator(pagerIndicator, mcTextList.size(), (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			tabPanel = new TabPanel(this, null, null);
			tabPanel.setOnSelectedListener(this);
			tabPanel.add(btnInfo, viewTextImages);
			tabPanel.add(btnAudio, audioSection);
			tabPanel.add(btnVideo, videoSection);
			// Tab indexes follow the add order above: 0 info, 1 audio, 2 video. With no text but
			// some audio, tab 1 opens; with neither, tab 2 opens even if video is empty too cannot
			// happen here, since all-empty already finished.
			int selectedTab = 0;
			if (mcTextList.isEmpty()) {
				selectedTab = 1;
				if (mcAudioList.isEmpty()) {
					selectedTab = 2;
				}
			}
			tabPanel.setSelectedTab(selectedTab);
			AudioService.setListener(audioPlayer);
		}
		// The dots are shown only when there are at least two pages to swipe between.
		pagerIndicator.setVisibility(mcTextList.size() > 1 ? ViewGroup.VISIBLE : ViewGroup.GONE);
	}

	private void loadViews() {
		topSubPanel = (ViewGroup)findViewById(R.id.topSubPanel);
		btnInfo = (NavigationPanelButton)findViewById(R.id.btnInfo);
		btnVideo = (NavigationPanelButton)findViewById(R.id.btnVideo);
		btnAudio = (NavigationPanelButton)findViewById(R.id.btnAudio);
		videoSection = (ViewGroup)findViewById(R.id.sectionVideo);
		listVideo = (ListView)findViewById(R.id.listVideo);
		txtVideoEmpty = (TextView)findViewById(R.id.listVideoEmpty);
		audioSection = (ViewGroup)findViewById(R.id.sectionAudio);
		listAudio = (ListView)findViewById(R.id.listAudio);
		txtAudioEmpty = (TextView)findViewById(R.id.listAudioEmpty);
		imgAudioEmpty = (ImageView)findViewById(R.id.listAudioEmptyIcon);
		imgVideoEmpty = (ImageView)findViewById(R.id.listVideoEmptyIcon);
		viewPager = (ViewPager)findViewById(R.id.pager);
		txtPageTitle = (TextView)findViewById(R.id.txtPageTitle);
		txtHeader1 = (TextView)findViewById(R.id.txtHeader1);
		txtHeader2 = (TextView)findViewById(R.id.txtHeader2);
		seekBar = (SeekBar)findViewById(R.id.progress);
		playButton = (ImageView)findViewById(R.id.playButton);
		viewTextImages = (ViewGroup)findViewById(R.id.viewTextImages);
		pagerIndicator = (ViewGroup)findViewById(R.id.pagerIndicator);
		pagesWrapper = findViewById(R.id.pagesWrapper);
		zigzag = findViewById(R.id.zigzag);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!mcAudioList.isEmpty()) {
			// Replays the service's current state, track and progress into the player so the seek
			// bar and buttons match playback that went on while the screen was away.
			audioPlayer.onAudioEvent(AudioService.getState(), AudioService.getTrackId(), AudioService.getLastMax(), AudioService.getLastCurrent());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Lets the tab panel restore which tab was selected before the activity was recreated.
		tabPanel.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		tabPanel.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and clears the service listener so the service no longer calls into this
		// screen's player after it is gone.
		audioPlayer.stopAudio();
		AudioService.setListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_DOWNLOAD_IMAGE:
			// The download screen returns the source URL and the file it wrote; the pair is stored
			// so the next tap on that image opens the file without downloading again.
			if (resultCode == RESULT_OK) {
				String url = data.getExtras().getString("IN_URL");
				String filePath = data.getExtras().getString("IN_TARGET_FILE_PATH");
				Log.d(TAG, "Caching downloaded image url=" + url + " path=" + filePath);
				guidePreferences.setCachedFile(url, filePath);
				showImage(filePath);
			}
		}
	}

	@Override
	public void onTabSelected(int index) {
		switch (index) {
		// Info tab: audio is stopped and detached; the header text is cleared here and set to the
		// current page title by setPrimaryItem.
		case 0:
			AudioService.setListener(null);
			audioPlayer.stopAudio();
			topSubPanel.setVisibility(ViewGroup.VISIBLE);
			zigzag.setVisibility(ViewGroup.VISIBLE);
			txtHeader1.setText("");
			txtHeader1.setTextColor(getResources().getColor(R.color.topSubPanelHeader1a));
			txtHeader2.setVisibility(ViewGroup.GONE);
			pagesWrapper.setBackgroundResource(R.drawable.bg_page_grey);
			break;
		case 1:
			// Audio tab: the player listens to the service again; with no audio cards the top
			// panel hides and the empty text and icon replace the list.
			AudioService.setListener(audioPlayer);
			boolean empty = mcAudioList.isEmpty();
			topSubPanel.setVisibility(empty ? ViewGroup.GONE: ViewGroup.VISIBLE);
			zigzag.setVisibility(empty ? ViewGroup.GONE: ViewGroup.VISIBLE);
			txtAudioEmpty.setVisibility(empty ? ViewGroup.VISIBLE : ViewGroup.GONE);
			listAudio.setVisibility(empty ? ViewGroup.GONE : ViewGroup.VISIBLE);
			imgAudioEmpty.setVisibility(empty ? ViewGroup.VISIBLE : ViewGroup.GONE);
			txtHeader1.setText(R.string.pointDetail1Audio);
			txtHeader1.setTextColor(getResources().getColor(R.color.topSubPanelHeader1b));
			txtHeader2.setText(R.string.pointDetail2Audio);
			txtHeader2.setTextColor(getResources().getColor(R.color.topSubPanelHeader2b));
			txtHeader2.setVisibility(ViewGroup.VISIBLE);
			pagesWrapper.setBackgroundResource(R.drawable.bg_page_blue);
			break;
		case 2:
			// Video tab: audio stops as on the info tab, and the empty state is handled the same
			// way as for audio.
			AudioService.setListener(null);
			audioPlayer.stopAudio();
			empty = mcVideoList.isEmpty();
			topSubPanel.setVisibility(empty ? ViewGroup.GONE: ViewGroup.VISIBLE);
			zigzag.setVisibility(empty ? ViewGroup.GONE: ViewGroup.VISIBLE);
			txtVideoEmpty.setVisibility(empty ? ViewGroup.VISIBLE : ViewGroup.GONE);
			listVideo.setVisibility(empty ? ViewGroup.GONE : ViewGroup.VISIBLE);
			imgVideoEmpty.setVisibility(empty ? ViewGroup.VISIBLE : ViewGroup.GONE);
			txtHeader1.setText(R.string.pointDetail1Video);
			txtHeader1.setTextColor(getResources().getColor(R.color.topSubPanelHeader1b));
			txtHeader2.setText(R.string.pointDetail2Video);
			txtHeader2.setTextColor(getResources().getColor(R.color.topSubPanelHeader2b));
			txtHeader2.setVisibility(ViewGroup.VISIBLE);
			pagesWrapper.setBackgroundResource(R.drawable.bg_page_blue);
			break;
		}
	}
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the matching alert once per id.
	 */
	private static final int DIALOG_NO_VIDEO_PLAYER = 1;
	private static final int DIALOG_NO_NETWORK_CONNECTION = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_VIDEO_PLAYER: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.noVideoPlayerInstaller);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;
		}
		case DIALOG_NO_NETWORK_CONNECTION: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.noConnectionToSeeMediaContent);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, null);
			dialog = builder.create();
			break;
		}
		}
		// Any other id yields null.
		return dialog;
	}

	private void loadCards() {
		// Clearing drops entities the session has already cached, so the point and its cards come
		// from the database on each call.
		daoSession.clear();
		Log.i(TAG, "Loading cards for galleryPointId=" + galleryPointId);
		galleryPoint = daoSession.getGalleryPointDao().load(galleryPointId);
		txtPageTitle.setText(galleryPoint.getTitle());
		List<GalleryPointMediaCard> list = galleryPoint.getGalleryPointMediaCards();
		mcTextList.clear();
		mcVideoList.clear();
		mcAudioList.clear();
		for (GalleryPointMediaCard galleryPointMediaCard : list) {
			// Skips cards whose link to the point, or which themselves, are marked deleted, as
			// well as links without a card or a type.
			if (!GuideUtils.isNotDeleted(galleryPointMediaCard)) {
				continue;
			}
			MediaCard mc = galleryPointMediaCard.getMediaCard();
			if (mc == null || mc.getType() == null) {
				continue;
			}
			Log.i(TAG, "Found media card type=" + mc.getType());
			if (!GuideUtils.isNotDeleted(mc)) {
				continue;
			}
			switch (mc.getType()) {
			// Text, image and online cards share the pager list; their order there is the order of
			// the point's media card list.
			case GuideUtils.MEDIA_CARD_TYPE_TEXT:
				mcTextList.add(mc);
				break;
			case GuideUtils.MEDIA_CARD_TYPE_IMAGE:
				mcTextList.add(mc);
				break;
			case GuideUtils.MEDIA_CARD_TYPE_AUDIO:
				mcAudioList.add(mc);
				break;
			case GuideUtils.MEDIA_CARD_TYPE_VIDEO:
				mcVideoList.add(mc);
				break;
			case GuideUtils.MEDIA_CARD_TYPE_ONLINE:
				mcTextList.add(mc);
				break;
			default:
				// Any type outside the five handled ones stops loading with an exception.
				throw new RuntimeException("Unknown media card type " + mc.getType());
			}
		}
		// Each adapter reads the lists directly, so they are told the lists changed after the
		// refill.
		textImagesAdapter.notifyDataSetChanged();
		videoListAdapter.notifyDataSetChanged();
		audioListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds one pager page per entry of mcTextList; the returned page view is itself the key that
	 * isViewFromObject compares.
	 */
	private class TextAndImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mcTextList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MediaCard card = mcTextList.get(position);
			View newView = null;
			switch (card.getType()) {
			case GuideUtils.MEDIA_CARD_TYPE_TEXT:
				newView = inflater.inflate(R.layout.point_detail_info_text,null, false);
				// Added at index 0 of the container; ViewPager positions pages itself, so child
				// order does not set the visible order.
				collection.addView(newView, 0);
				TextView txtInfo = (TextView) newView.findViewById(R.id.txtInfo);
				// The card text is padded with a blank line above and below.
				txtInfo.setText("\n" + card.getText() + "\n");
				break;
			case GuideUtils.MEDIA_CARD_TYPE_IMAGE:
				newView = inflater.inflate(R.layout.point_detail_info_image, null, false);
				collection.addView(newView, 0);
				TextView txtDesc = (TextView) newView.findViewById(R.id.txtInfo);
				txtDesc.setText(card.getText() + "\n");
				ImageView imgImage = (ImageView) newView.findViewById(R.id.imgImage);
				// The page shows only the thumbnail; the full image is fetched or opened on tap.
				Bitmap bitmap = GuideUtils.createBitmap(card.getThumbnailPath());
				imgImage.setImageBitmap(bitmap);
				imgImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "Image requested url=" + card.getMediaUrl());
						String cache = guidePreferences.getCachedFile(card.getMediaUrl());
						if (cache == null) {
							Log.d(TAG, "File is not cached. Generating a cache entry name...");
							// The cache name is the absolute hash of the URL, for example "12345";
							// if that file exists, a counter is appended ("123451", "123452", and
							// so on) until an unused name is found.
							File file = new File(GuideUtils.getImageCacheDirectory(), String.valueOf(Math.abs(card.getMediaUrl().hashCode())));
							Log.d(TAG, "Cache entry name " + file.getAbsolutePath());
							long fileMatchConter = 0;
							while (file.exists()) {
								fileMatchConter++;
								file = new File(GuideUtils.getImageCacheDirectory(), String.valueOf(card.getMediaUrl().hashCode()) + String.valueOf(fileMatchConter));
								Log.d(TAG, "Name conflict. New cache entry name " + file.getAbsolutePath());
							}
							ActivityLauncher.DownloadFileLauncher launcher = new ActivityLauncher.DownloadFileLauncher();
							launcher.setUrl(card.getMediaUrl());
							launcher.setTargetFileName(file.getAbsolutePath());
							launcher.add(IMAGE_SCREEN_TITLE, card.getTitle());
							// The download screen reports back through onActivityResult with
							// REQUEST_DOWNLOAD_IMAGE, where the file is cached and shown.
							launcher.callForResult(PointDetailActivity.this, REQUEST_DOWNLOAD_IMAGE);
						} else {
							Log.d(TAG, "File is already downloaded [" + cache + "]");
							showImage(cache);
						}
					}
				});
				break;
			case GuideUtils.MEDIA_CARD_TYPE_ONLINE:
				newView = inflater.inflate(R.layout.point_detail_info_online, null, false);
				collection.addView(newView, 0);
				final ViewGroup offlineView = (ViewGroup)newView.findViewById(R.id.noConnectionView);
				final WebView webInfo = (WebView)newView.findViewById(R.id.webInfo);
				Button btnRefreshConnection = (Button)newView.findViewById(R.id.btnRefreshConnection);
				btnRefreshConnection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adaptOnlineCard(webInfo, offlineView);
					}
				});
				WebSettings webSettings = webInfo.getSettings();
				// JavaScript is turned on before the card's URL is loaded into the page.
				webSettings.setJavaScriptEnabled(true);
				webInfo.loadUrl(card.getMediaUrl());
				webInfo.requestFocus(View.FOCUS_DOWN);
				// Sets the first visible state; the refresh button repeats the same check later.
				adaptOnlineCard(webInfo, offlineView);
				break;
			default:
				throw new RuntimeException("Illegal media card type in pager - type=" + card.getType());
			}
			return newView;
		}
		
		/**
		 * When a connection is present the web view shows with a grey background, otherwise the
		 * offline panel shows with a blue one. The page is reloaded only when the web view was
		 * hidden, i.e. going from offline to online.
		 */
		private void adaptOnlineCard(WebView webInfo, ViewGroup offlineView) {
			boolean connection = GuideUtils.checkConnection(PointDetailActivity.this);
			if (connection && webInfo.getVisibility() == ViewGroup.GONE) {
				webInfo.reload();
			}
			offlineView.setVisibility(connection ? ViewGroup.GONE : ViewGroup.VISIBLE);
			webInfo.setVisibility(connection ? ViewGroup.VISIBLE : ViewGroup.GONE);
			pagesWrapper.setBackgroundResource(connection ? R.drawable.bg_page_grey : R.drawable.bg_page_blue);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Runs whenever the page in view is settled, keeping the dots and the header title in
			// step with the current card.
			pageIndicator.setSelected(position);
			final MediaCard card = mcTextList.get(position);
			txtHeader1.setText(card.getTitle());
			txtHeader2.setVisibility(ViewGroup.GONE);
		}
	}
	
	/**
	 * Rows show only the card title; taps are handled by the list's item listener.
	 */
	private class VideoAdapter extends ArrayAdapter<MediaCard> {

		public VideoAdapter(Context context, int textViewResourceId, List<MediaCard> items) {
			super(context, android.R.layout.simple_list_item_1, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its label is rewritten.
			View v = convertView;
			MediaCard mc = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.point_detail_video_list_row, null);
			}
			TextView tt = (TextView)v.findViewById(R.id.label);
			tt.setText(mc.getTitle());
			return v;
		}
	}
	
	public class AudioAdapter extends ArrayAdapter<MediaCard> {

		public AudioAdapter(Context context, int textViewResourceId, List<MediaCard> items) {
			super(context, android.R.layout.simple_list_item_1, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			MediaCard mc = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.point_detail_audio_list_row, null);
			}
			TextView tt = (TextView)v.findViewById(R.id.label);
			tt.setText(mc.getTitle());
			LinearLayout rowButton = (LinearLayout)v.findViewById(R.id.audioRowButton);
			// The row button is enabled only on the row whose index equals the player's playing
			// track; indexes here exclude the header, matching the track number passed to
			// playAudio.
			rowButton.setEnabled(position == audioPlayer.getPlayingTrack());
			return v;
		}
	}

	/**
	 * Opens the image viewer for a local file path, either from the cache or just downloaded.
	 */
	private void showImage(String path) {
		ActivityLauncher.MediaImageLauncher launcher = new ActivityLauncher.MediaImageLauncher();
		launcher.setImagePath(path);
		launcher.call(this);
	}
}
