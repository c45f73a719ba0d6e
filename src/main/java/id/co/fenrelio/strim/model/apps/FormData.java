/*
 * Binds a survey form item to the input view that holds its answer, and reads, checks and shows
 * that answer. getValue reads each view type differently: text, the selected spinner option, the
 * mapped value of the checked radio button, or the image path for picture views. Hidden fields
 * built with a plain value return that value. validate uses getValue to reject empty mandatory
 * fields. Image fields go through setFileImagePathNew, which decodes a down-sampled preview and
 * only then records the path that getValue reports; the static helpers turn decoded bitmaps
 * upright.
 */
package id.co.fenrelio.strim.model.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.strim.fenrelio.main.R;

/**
 * Pasangan komponen form (SurveyFormItem) dengan view yang menampung jawabannya.
 * Field hidden tidak punya view; nilainya diberikan langsung lewat konstruktor.
 */
public class FormData
{
	private SurveyFormItem formItem;
	private View view;
	private String value;
	/**
	 * A newly taken picture's path, set only after it decodes successfully.
	 */
	private String fileImagePath;
	/**
	 * The stored path of a saved draft, used until a new picture replaces it.
	 */
	private String itemExtraValue;
	
	public FormData(SurveyFormItem formItem, View view) {
		this.formItem = formItem;
		this.view = view;
	}
	
	public FormData(SurveyFormItem formItem, String value) {
		this.formItem = formItem;
		this.value = value;
	}
	
	/**
	 * Nilai jawaban, tidak pernah null: teks untuk edit field, value option terpilih untuk
	 * combobox dan radio button, path gambar untuk kamera dan tanda tangan.
	 */
	public String getValue() {
		String result = null;
		// A null view marks a hidden field, whose value came in through the constructor.
		if (view == null) {
			result = value;
		} else if (view instanceof TextView) {
			result = ((TextView) view).getText().toString();
		} else if (view instanceof Spinner) {
			// Spinner items must be OptionItem instances, or this cast throws.
			OptionItem option = (OptionItem) ((Spinner) view).getSelectedItem();
			if (option != null)
				result = option.getValue();
		} else if (view instanceof RadioGroup) {
			// With nothing checked, the id is -1, findViewById finds no view and the answer stays
			// empty.
			RadioButton checked = (RadioButton) view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
			if (checked != null) {
				String label = checked.getText().toString();
				// The label is mapped back to its option value, so a label "Ya" with value "1"
				// gives "1". A label with no matching option is used as the value itself.
				result = formItem.getOptionValue(label);
				if (result == null)
					result = label;
			}
		} else if (view instanceof ImageView) {
			result = getFileImagePath();
		}
		// null becomes "", so callers can trim the result without a check.
		return result == null ? "" : result;
	}
	
	/** Menulis nilai ke field teks, misalnya hasil scan barcode. */
	public void setValue(String value) {
		((TextView) view).setText(value);
	}
	
	/**
	 * Me-return pesan kesalahan jika field wajib belum diisi, null jika valid.
	 * Field hidden tidak divalidasi.
	 */
	public String validate() {
		// An answer made only of spaces counts as empty.
		if (view != null && formItem.isMandatory() && getValue().trim().length() == 0)
			return view.getContext().getString(R.string.error_mandatory_field, formItem.getLabel());
		return null;
	}
	
	/**
	 * Id master SLA dari option yang value-nya sama, null jika tidak ada.
	 */
	public Long getSlaTypeId(String optionValue) {
		if (formItem.getOptions() != null) {
			for (OptionItem option : formItem.getOptions()) {
				// Options are compared by value in list order, so with duplicate values the first
				// one's id is returned.
				if (option.getValue().equals(optionValue))
					return option.getId();
			}
		}
		return null;
	}
	
	/**
	 * Path gambar yang diambil, atau path gambar tersimpan (draft) jika belum ada yang baru.
	 */
	public String getFileImagePath() {
		return fileImagePath != null ? fileImagePath : itemExtraValue;
	}
	
	public void setItemExtraValue(String itemExtraValue) {
		this.itemExtraValue = itemExtraValue;
	}
	
	public void setFileImagePath(String path, int width) throws Exception {
		// Needs a real view, because the view's context is used for the error text.
		setFileImagePathNew(view.getContext(), path, width);
	}
	
	/**
	 * Menampilkan gambar di path pada ImageView, diperkecil mendekati lebar width, lalu
	 * menyimpan path-nya. Jika gambar tidak bisa dibaca, path tidak disimpan.
	 */
	public void setFileImagePathNew(Context context, String path, int width) throws Exception {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size into outWidth; for an unreadable file outWidth
		// stays non-positive and the loop below does not run.
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample size doubles while the next step still keeps the width at or above width. For
		// a 4000 px picture and width 1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, and 500
		// stops it, so 4 decodes 1000 px. A width of 0 or less decodes full size.
		while (width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A null bitmap means a missing or non-image file; the message names the field and the
		// stored path does not change.
		if (bitmap == null)
			throw new Exception(context.getString(R.string.error_cannot_read_picture, formItem.getName()));
		ImageView imageView = (ImageView) view;
		imageView.setImageBitmap(bitmap);
		imageView.setAdjustViewBounds(true);
		// The path is recorded last, so after a failure getFileImagePath still reports the
		// previous or draft path.
		this.fileImagePath = path;
	}
	
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filter flag smooths the turned pixels, and the bounds grow to fit angles that are
		// not multiples of 90.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Memutar/membalik bitmap sesuai nilai orientasi EXIF agar tampil tegak.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		// Each EXIF case builds the transform that undoes the stored orientation. For example,
		// TRANSPOSE rotates 90 degrees and then mirrors left to right.
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		default:
			// Normal, undefined and unknown orientations return the input bitmap itself without
			// building a new one.
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	//getters
	public int getComponentType() {
		return formItem.getType();
	}
	public int getComponentDataType() {
		return formItem.getDataType();
	}
	public String getVariableName() {
		return formItem.getName();
	}
	public String getLabel() {
		return formItem.getLabel();
	}
}
