/*
 * Feeds the barcode scanner library fixed settings and this app's own resource ids through the
 * ResourceProxy interface. The boolean getters are constants rather than reads of user settings.
 * The int getters return generated R ids for colours, views, layout, sound and strings, so the
 * library works against this app's resources.
 */
package cz.valvatec.qr;

import com.google.zxing.lib.android.ResourceProxy;

import cz.valvatec.R;

public class QRResourceProxy implements ResourceProxy
{

	/**
	 * Fixed false, so this option stays off regardless of any setting; the other false getters
	 * below behave the same way.
	 */
	@Override
	public boolean getPrefReverseImage()
	{
		return false;
	}

	@Override
	public boolean getPrefKeyFrontLight()
	{
		return false;
	}

	/**
	 * 1D, QR and Data Matrix decoding are all switched on by returning constant true.
	 */
	@Override
	public boolean getPrefKeyDecode1D()
	{
		return true;
	}

	@Override
	public boolean getPrefKeyDecodeQR()
	{
		return true;
	}

	@Override
	public boolean getPrefKeyDecodeDataMatrix()
	{
		return true;
	}

	@Override
	public boolean getPrefKeyVibrate()
	{
		return false;
	}

	@Override
	public boolean getPrefKeyPlayBeep()
	{
		return false;
	}

	@Override
	public boolean getPrefKeyBulkMode()
	{
		return false;
	}

	/**
	 * These return colour resource ids, not ARGB values, so turning them into a colour needs the
	 * app's Resources.
	 */
	@Override
	public int getColorViewFinderMask()
	{
		return R.color.viewfinder_mask;
	}

	@Override
	public int getColorResultView()
	{
		return R.color.result_view;
	}

	@Override
	public int getColorViewFinderFrame()
	{
		return R.color.viewfinder_frame;
	}

	@Override
	public int getColorViewFinderLaser()
	{
		return R.color.viewfinder_laser;
	}

	@Override
	public int getColorPossibleResultPoints()
	{
		return R.color.possible_result_points;
	}

	@Override
	public int getColorResultImageBorder()
	{
		return R.color.result_image_border;
	}

	@Override
	public int getColorResultPoints()
	{
		return R.color.result_points;
	}

	/**
	 * These come from this app's generated R.id, so each must stay declared in its resources or
	 * this class fails to compile.
	 */
	@Override
	public int getIdAutoFocus()
	{
		return R.id.auto_focus;
	}

	@Override
	public int getIdRestartPreview()
	{
		return R.id.restart_preview;

	}

	@Override
	public int getIdDecodeSucceeded()
	{
		return R.id.decode_succeeded;
	}

	@Override
	public int getIdDecodeFailed()
	{
		return R.id.decode_failed;
	}

	@Override
	public int getIdReturnScanResult()
	{
		return R.id.return_scan_result;
	}

	@Override
	public int getIdLaunchProductQuery()
	{
		return R.id.launch_product_query;
	}

	/**
	 * Supplied even though getPrefKeyPlayBeep returns false.
	 */
	@Override
	public int getRawBeep()
	{
		return R.raw.beep;
	}

	@Override
	public int getIdDecode()
	{
		return R.id.decode;
	}

	@Override
	public int getIdQuit()
	{
		return R.id.quit;
	}

	@Override
	public int getIdPreviewView()
	{
		return R.id.preview_view;
	}

	@Override
	public int getLayoutCapture()
	{
		return R.layout.capture;
	}

	@Override
	public int getStringMsgBulkModeScanned()
	{
		return R.string.msg_bulk_mode_scanned;
	}

	@Override
	public int getStringMsgDefaultStatus()
	{
		return R.string.msg_default_status;
	}

}
