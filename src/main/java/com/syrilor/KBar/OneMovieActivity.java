/*
 * Shows the details of one movie passed as the serializable "item" extra, and lets the user pick a
 * rate and start playback. definitionmain shows one button for each rate in the movie's line list
 * and preselects the first available one. Each rate button's click handler records its id in
 * definition, which the play button sends over UDP together with the movie id. The poster is
 * loaded on a background thread and shown in both the poster view and the background view, and the
 * background is then blurred once at its next draw.
 */
package com.syrilor.KBar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.domain.Item_moviedetails;
import com.syrilor.KBar.utils.FastBlur;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.List;

public class OneMovieActivity extends BaseActivity {
	/**
	 * The buttons pt, bq, gq and cq stand for rate ids "0", "1", "2" and "3", in that order.
	 */
	Button button_pt, button_bq, button_gq, button_cq;
	/**
	 * definition holds the id of the rate that is currently highlighted; the play button sends it.
	 */
	String movie_id, movie_name, movie_grade, definition;
	TextView textView_fee;
	private DisplayImageOptions options;
	ImageView image_movie, movie_ground;
	/**
	 * Shared by all instances; the loader thread posts view updates through it.
	 */
	private static Handler handler = new Handler();
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onemovie);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_movie)
				.showImageForEmptyUri(R.drawable.default_movie)
				.showImageOnFail(R.drawable.default_movie)
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		image_movie = (ImageView) findViewById(R.id.image_movie);
		button_pt = (Button) findViewById(R.id.button_pt);
		button_bq = (Button) findViewById(R.id.button_bq);
		button_gq = (Button) findViewById(R.id.button_gq);
		button_cq = (Button) findViewById(R.id.button_cq);
		// The starting intent must carry an Item under "item"; its fields fill every label below.
		Item item = (Item) getIntent().getExtras().getSerializable("item");
		movie_id = item.getId();
		movie_name = item.getName();
		movie_grade = item.getGrade();
		List<Item_moviedetails> item_movied = item.getMovie_line();
		// Must run after the four buttons are found, since it hides and shows them.
		definitionmain(item_movied);
		TextView textView_name = (TextView) findViewById(R.id.textView_name);
		textView_name.setText(movie_name);
		TextView textView_grice = (TextView) findViewById(R.id.textView_grice);
		textView_grice.setText(movie_grade);
		textView_fee = (TextView) findViewById(R.id.textView_fee);
		// Only the first line entry's fee is shown, so at least one entry is required here. A
		// trimmed value of "0.0" shows the fixed free label; any other value, such as "5.0", is
		// shown after a currency sign.
		if (!item_movied.get(0).getFee().toString().trim().equals("0.0")) {
			textView_fee.setText("\u00a5" + item_movied.get(0).getFee());
		} else {
			textView_fee.setText("VIP\u514d\u8d39");
		}

		TextView year = (TextView) findViewById(R.id.year);
		year.setText("\u5e74\u4efd: " + item.getMovie_time());
		TextView address = (TextView) findViewById(R.id.address);
		address.setText("\u5730\u533a: " + item.getMovie_area());
		TextView type = (TextView) findViewById(R.id.type);
		type.setText("\u7c7b\u578b: " + item.getMovie_type());
		TextView summary = (TextView) findViewById(R.id.summary);
		summary.setText("\u7b80\u4ecb: " + item.getMovie_describe());
		TextView performer = (TextView) findViewById(R.id.performer);
		performer.setText("\u4e3b\u6f14: " + item.getMovie_actor());
		TextView director = (TextView) findViewById(R.id.director);
		director.setText("\u5bfc\u6f14: " + item.getMovie_director());
		movie_ground = (ImageView) findViewById(R.id.movie_ground);
		// Starts after movie_id is set, because the poster URL is built from it.
		faint();

		button_pt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initialize first clears all four buttons, so only the clicked one stays
				// highlighted, and then definition takes this button's id.
				initialize();
				button_pt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_button_qingxiselected));
				button_pt.setTextColor(getResources().getColor(
						R.color.text_color_white));
				definition = "0";
			}
		});
		button_bq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initialize();
				button_bq.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_button_qingxiselected));
				button_bq.setTextColor(getResources().getColor(
						R.color.text_color_white));
				definition = "1";
			}
		});
		button_gq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initialize();
				button_gq.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_button_qingxiselected));
				button_gq.setTextColor(getResources().getColor(
						R.color.text_color_white));
				definition = "2";
			}
		});
		button_cq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initialize();
				button_cq.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.item_button_qingxiselected));
				button_cq.setTextColor(getResources().getColor(
						R.color.text_color_white));
				definition = "3";
			}
		});

		Button play = (Button) findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, movie id 12 with rate 2 sends "ID:053 LKPLAYMOVIE MOVIEID:12
				// RATEID:2". The toast appears right after the send, without waiting for any
				// reply.
				UdpHelper.send("ID:053 LKPLAYMOVIE MOVIEID:" + movie_id
						+ " RATEID:" + definition);
				toast = Toast.makeText(getApplicationContext(),
						"\u64ad\u653e\u6210\u529f", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 资源码率主入口
	 * 
	 * @param item_movied
	 */
	private void definitionmain(List<Item_moviedetails> item_movied) {
		// All four buttons start hidden and disabled, so only the rates present in the list
		// appear. GONE also frees the space the buttons would take.
		button_pt.setEnabled(false);
		button_pt.setVisibility(View.GONE);
		button_bq.setEnabled(false);
		button_bq.setVisibility(View.GONE);
		button_gq.setEnabled(false);
		button_gq.setVisibility(View.GONE);
		button_cq.setEnabled(false);
		button_cq.setVisibility(View.GONE);
		// Ids other than "0" to "3" are ignored. If an id appears twice, the later entry's rate
		// name wins.
		for (int i = 0; i < item_movied.size(); i++) {
			if (item_movied.get(i).getId().equals("0")) {
				button_pt.setEnabled(true);
				button_pt.setText(item_movied.get(i).getRatename());
				button_pt.setVisibility(View.VISIBLE);
			} else if (item_movied.get(i).getId().equals("1")) {
				button_bq.setEnabled(true);
				button_bq.setText(item_movied.get(i).getRatename());
				button_bq.setVisibility(View.VISIBLE);
			} else if (item_movied.get(i).getId().equals("2")) {
				button_gq.setEnabled(true);
				button_gq.setText(item_movied.get(i).getRatename());
				button_gq.setVisibility(View.VISIBLE);
			} else if (item_movied.get(i).getId().equals("3")) {
				button_cq.setEnabled(true);
				button_cq.setText(item_movied.get(i).getRatename());
				button_cq.setVisibility(View.VISIBLE);
			}
		}

		// Preselects the first visible button in pt, bq, gq, cq order. For example, ids "2" and
		// "3" select gq with definition "2". If no button is visible, nothing is highlighted and
		// definition is not set here.
		if (button_pt.getVisibility()!=View.GONE) {
			button_pt.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.item_button_qingxiselected));
			button_pt.setTextColor(getResources().getColor(
					R.color.text_color_white));
			definition = "0";
		} else if ((button_bq.getVisibility()!=View.GONE)) {
			button_bq.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.item_button_qingxiselected));
			button_bq.setTextColor(getResources().getColor(
					R.color.text_color_white));
			definition = "1";
		} else if ((button_gq.getVisibility()!=View.GONE)) {
			button_gq.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.item_button_qingxiselected));
			button_gq.setTextColor(getResources().getColor(
					R.color.text_color_white));
			definition = "2";
		} else if ((button_cq.getVisibility()!=View.GONE)) {
			button_cq.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.item_button_qingxiselected));
			button_cq.setTextColor(getResources().getColor(
					R.color.text_color_white));
			definition = "3";
		}
	}

	/**
	 * 背景全部设置未选中状态
	 */
	private void initialize() {
		// Puts every button back in the unselected background and main_top text color, ready for
		// one button to be highlighted.
		button_pt.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.item_button_qingxi));
		button_bq.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.item_button_qingxi));
		button_gq.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.item_button_qingxi));
		button_cq.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.item_button_qingxi));
		button_pt.setTextColor(getResources().getColor(R.color.main_top));
		button_bq.setTextColor(getResources().getColor(R.color.main_top));
		button_gq.setTextColor(getResources().getColor(R.color.main_top));
		button_cq.setTextColor(getResources().getColor(R.color.main_top));
	}

	/**
	 * 后台加载电影海报，再在主线程显示并模糊背景
	 */
	private void faint() {

		// loadImageSync blocks until the image arrives, so it runs on a new thread, and the views
		// are updated only inside the posted Runnable. Any exception is printed and the views keep
		// their placeholders.
		new Thread(new Runnable() {
			public void run() {
				try {
					String headPicURI = "http://"
							+ IHDApplication.getInstance().getIpurl()
							+ ":2007/getfile?movie_pic/" + movie_id;
					final Bitmap bitmap = ImageLoader.getInstance()
							.loadImageSync(headPicURI);
					// Both views get the same poster; appBlur then replaces the background view's
					// image with a blurred copy.
					handler.post(new Runnable() {
						@Override
						public void run() {
							image_movie.setImageBitmap(bitmap);
							movie_ground.setImageBitmap(bitmap);
							appBlur();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 界面背景模糊处理
	 */
	private void appBlur() {
		// The listener waits for the next draw, when movie_ground holds the new bitmap and has
		// been measured, so its drawing cache and size are valid. It removes itself first, so the
		// blur runs only once per call.
		movie_ground.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						movie_ground.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						movie_ground.buildDrawingCache();
						String headPicURI = "http://"
								+ IHDApplication.getInstance().getIpurl()
								+ ":2007/getfile?movie_pic/" + movie_id;
						ImageLoader.getInstance().loadImageSync(headPicURI);
						// The drawing cache is the view's rendered content, and it is the source
						// for the blur.
						Bitmap bitmap = movie_ground.getDrawingCache();
						blur(bitmap, movie_ground);
						// Returning true lets the pending draw go ahead.
						return true;
					}
				});
	}

	/**
	 * 模糊处理实例
	 * 
	 * @param bkg
	 * @param view
	 */
	private void blur(Bitmap bkg, View view) {
		long startMs = System.currentTimeMillis();
		float scaleFactor = 1;
		float radius = 30;

		// The overlay matches the view's measured size and keeps an alpha channel.
		Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// The origin moves by the view's negative left and top, so the cache is drawn offset by
		// the view's position; a view at 0,0 is not shifted.
		canvas.translate(-view.getLeft(), -view.getTop());
		// With scaleFactor 1 nothing is scaled; a factor of 2 would draw the source at half size
		// into the overlay.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		// The float radius 30 is passed to the blur as an int.
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		((ImageView) view).setImageBitmap(overlay);

		// Logs the blur time in milliseconds under an empty tag.
		Log.e("", System.currentTimeMillis() - startMs + "ms");
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Closes this screen and returns to the previous activity.
		finish();
	}

}
