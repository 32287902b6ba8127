/*
 * Turns a gallery point code and a gallery content guid, both passed as intent extras, into a
 * gallery guide to open. init looks up the points with that code and picks the first live point
 * linked to a live guide of that content, then gathers that point's live guides. With no match or
 * no guides it shows a message dialog whose OK button finishes the activity. With one guide it
 * opens that guide's detail at once. With several it fills parallel name and guid arrays and shows
 * a list dialog, and the chosen guide guid goes with the point guid to openGuideDetail.
 */
package cz.valvatec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.internal.Nullable;

import cz.valvatec.db.GuideDB;
import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.GalleryContent;
import cz.valvatec.entity.GalleryGuide;
import cz.valvatec.entity.GalleryGuideGalleryPoint;
import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.entity.GalleryPointDao;
import cz.valvatec.utils.ActivityLauncher;
import cz.valvatec.utils.GuideUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

public class GuidePickerActivity extends RoboActivity {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; this one is also shown
     * when no point code was given.
     */
    private static final int DIALOG_NO_GALLERY_GUIDE_FOUND = 1;

    /**
     * Id of the list dialog that lets the user pick one of several guides for the matched point.
     */
    private static final int DIALOG_MULTIPLE_GALLERY_POINTS_FOUND_START = 2;

    /**
     * May be absent; init then skips the lookup and goes straight to the no-guide dialog.
     */
    @Nullable
    @InjectExtra("IN_GALLERY_POINT_CODE")
    private String galleryPointCode;

    @InjectExtra("IN_GALLERY_CONTENT_GUID")
    private Long galleryContentGuid;

    @Inject
    private GuideDB guideDB;

    private DaoSession daoSession;

    /**
     * Titles of the candidate guides, index-aligned with foundGalleryGuideGuids so a list position
     * selects the matching guid.
     */
    private String[] foundGalleryGuideNames;

    private long[] foundGalleryGuideGuids;

    /**
     * Guid of the matched point, sent along with whichever guide is opened.
     */
    private long foundGalleryPointGuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_layout);

        // The lookup runs only on first creation; after recreation the arrays and point guid come
        // back through onRestoreInstanceState instead.
        if (savedInstanceState == null){
            init();
        }
    }

    private void init() {

        // A fresh DAO session whose DAOs serve the code query and the relation getters used below.
        daoSession = guideDB.newSession();

        if (galleryPointCode != null) {
            
            GalleryPointDao galleryPointDao = daoSession.getGalleryPointDao();
            QueryBuilder<GalleryPoint> builder = galleryPointDao.queryBuilder();
            builder.where(GalleryPointDao.Properties.Code.eq(galleryPointCode));
            List<GalleryPoint> galleryPoints = builder.list();
            GalleryPoint galleryPoint = null;
            // The first non-deleted point is chosen if it has a non-deleted guide link whose guide
            // belongs to the requested gallery content; once one is found, later points are skipped.
            for (GalleryPoint gPoint : galleryPoints) {
                if (galleryPoint == null && GuideUtils.isNotDeleted(gPoint)) {
                    for (GalleryGuideGalleryPoint gggp : gPoint.getGalleryPointGalleryGuides()) {
                        if (GuideUtils.isNotDeleted(gggp)) {
                            GalleryGuide galleryGuide = gggp.getGalleryGuide();
                            if (GuideUtils.isNotDeleted(galleryGuide)) {
                                GalleryContent galleryContent = galleryGuide.getGalleryContent();
                                // equals compares the Long values, so the match does not depend on
                                // boxed identity.
                                if (galleryContent.getGuid().equals(galleryContentGuid)) {
                                    galleryPoint = gPoint;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            if (galleryPoint == null) {
                showDialog(DIALOG_NO_GALLERY_GUIDE_FOUND);
                return;
            }
            foundGalleryPointGuid = galleryPoint.getGuid();
            // Collects every non-deleted guide reached through a non-deleted link; unlike the
            // search above, this pass does not check the guide's gallery content.
            List<GalleryGuide> galleryGuides = new ArrayList<GalleryGuide>();
            for (GalleryGuideGalleryPoint gggp : galleryPoint.getGalleryPointGalleryGuides()) {
                if (GuideUtils.isNotDeleted(gggp)) {
                    GalleryGuide galleryGuide = gggp.getGalleryGuide();
                    if (GuideUtils.isNotDeleted(galleryGuide)) {
                        galleryGuides.add(galleryGuide);
                    }
                }
            }
            if (galleryGuides.isEmpty()) {
                Log.i("TAG", "No gallery guide found!!!");
                showDialog(DIALOG_NO_GALLERY_GUIDE_FOUND);
                return;
            } else if (galleryGuides.size() == 1) {
                // A single guide skips the choice dialog; openGuideDetail finishes this activity
                // itself.
                openGuideDetail(galleryGuides.get(0).getGuid(), galleryPoint.getGuid());
                return;
            }
            // For example, guides titled A and B give names [A, B] and guids [guidA, guidB];
            // tapping the second row later reads guidB.
            foundGalleryGuideNames = new String[galleryGuides.size()];
            foundGalleryGuideGuids = new long[galleryGuides.size()];
            for (int i = 0; i < galleryGuides.size(); i++) {
                GalleryGuide guide = galleryGuides.get(i);
                foundGalleryGuideNames[i] = guide.getTitle();
                foundGalleryGuideGuids[i] = guide.getGuid();
            }
            showDialog(DIALOG_MULTIPLE_GALLERY_POINTS_FOUND_START);
            return;
        }
        showDialog(DIALOG_NO_GALLERY_GUIDE_FOUND);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // init does not run again after recreation, so the list dialog's click handler relies on
        // these restored values.
        foundGalleryGuideNames = savedInstanceState.getStringArray("FOUND_GALLERY_GUIDE_NAMES");
        foundGalleryGuideGuids = savedInstanceState.getLongArray("FOUND_GALLERY_GUIDE_GUIDES");
        foundGalleryPointGuid = savedInstanceState.getLong("FOUND_GALLERY_POINT_GUID");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read in onRestoreInstanceState.
        outState.putStringArray("FOUND_GALLERY_GUIDE_NAMES", foundGalleryGuideNames);
        outState.putLongArray("FOUND_GALLERY_GUIDE_GUIDES", foundGalleryGuideGuids);
        outState.putLong("FOUND_GALLERY_POINT_GUID", foundGalleryPointGuid);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NO_GALLERY_GUIDE_FOUND:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Cancelable, but only the OK button finishes; cancelling just dismisses the
                // dialog.
                builder.setMessage(getString(R.string.noGalleryPointFoundForThisQR))
                                .setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                dialog = builder.create();
                break;
            case DIALOG_MULTIPLE_GALLERY_POINTS_FOUND_START:
                AlertDialog.Builder builderGp = new AlertDialog.Builder(this);
                builderGp.setTitle(getString(R.string.chooseGalleryGuide));
                builderGp.setItems(foundGalleryGuideNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the tapped row position, used as an index into the guid array
                        // built alongside the names.
                        long galleryGuideGuid = foundGalleryGuideGuids[item];
                        // Removing rather than dismissing discards the managed dialog, so a later
                        // showDialog rebuilds it from the current arrays.
                        removeDialog(DIALOG_MULTIPLE_GALLERY_POINTS_FOUND_START);
                        openGuideDetail(galleryGuideGuid, foundGalleryPointGuid);
                        finish();
                    }
                });
                // Backing out of the choice closes the activity as well, since its layout is
                // empty.
                builderGp.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DIALOG_MULTIPLE_GALLERY_POINTS_FOUND_START);
                        finish();
                    }
                });
                dialog = builderGp.create();
                break;
        }
        return dialog;
    }

    /**
     * Hands both guids to the detail launcher, starts it from this activity, then finishes so the
     * picker leaves the back stack.
     */
    private void openGuideDetail(long galleryDetailGuid, long galleryPointGuid) {
        ActivityLauncher.GalleryDetailLauncher launcher = new ActivityLauncher.GalleryDetailLauncher();
        launcher.setGalleryGuideId(galleryDetailGuid);
        launcher.setGalleryPointId(galleryPointGuid);
        launcher.call(this);
        finish();
    }

}
