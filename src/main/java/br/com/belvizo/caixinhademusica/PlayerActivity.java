/*
 * Plays one clip's audio while cross-fading its images, and for buyers moves on to the next clip
 * when the audio ends. onCreate finds the clip from the "tag" extra, starts a MediaPlayer on its
 * raw resource and calls chamarAnimacao, which fills the ariv slots from the ids imagem0 to
 * imagem9 and schedules a Timer task that fades out the current slot. The static ariv and index
 * are shared between that task and its animation listener, which frees the finished slot and loads
 * the image after next. getNextClipe reloads the layout and player for the following ordem and
 * restarts the animation on a new Timer, and onClickPlayPause pauses or resumes both audio and
 * fading.
 */
package br.com.belvizo.caixinhademusica;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.belvizo.caixinhademusica.model.Clipe;
import br.com.belvizo.caixinhademusica.model.ClipeManager;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity
{
	/**
	 * Static slots for the ten clip images, refilled on each chamarAnimacao call.
	 */
	public static ImageView[] ariv;
	/**
	 * Slot currently being faded, reset to 0 per clip and raised in onAnimationEnd up to 8.
	 */
	static int index;

	private TimerTask timerTask;
	private Timer timer;
	public MediaPlayer mPlayer;

	private Clipe clipe;
	private ClipeManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
       	
       	carregarXML();
       	
       	Intent intent = getIntent();
       	if (intent != null) {
       		final String tag = intent.getStringExtra("tag");

       		manager = ClipeManager.getInstance(getApplicationContext());
       		clipe = manager.getclipeById(tag);
			mPlayer = MediaPlayer.create(this, clipe.getRawId());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Buyers chain into the next clip; everyone else sees one clip and the screen
					// closes.
					if (isComprado())
						getNextClipe();
					else
						finish();
				}
			});
			// A partial wake lock keeps the CPU running so playback goes on with the screen off;
			// it needs the WAKE_LOCK permission.
			mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.start();
       	}
		// The Timer must exist before chamarAnimacao, which schedules its task on it.
		timer = new Timer();
		chamarAnimacao();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// onStart runs after onCreate, so this makes a blank player only when onCreate created
    	// none.
    	if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
    	
    	try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	
    	FlurryAgent.onStartSession(this, getString(R.string.flurry));
    }

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getApplicationContext());
	}

	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Releases the player's native resources.
        mPlayer.release();
        timerTask.cancel();
        
        mPlayer = null;
        timer.cancel();
    }

	private boolean isComprado(){
		if(manager.isBought()){
			return true;
		} else{
			return false;
		}
	}

	private void carregarXML() {
		try {
       		manager = ClipeManager.getInstance(getApplicationContext());	
       	}
       	catch (Exception e) {
       		System.out.println("XML Parsing Exception = " + e);
       	}       
	}

	@SuppressLint("NewApi")
	protected void chamarAnimacao()
    {
      	// MASK
       	ImageView img = findViewById(R.id.imagemMascara);
       	img.setScaleType(ImageView.ScaleType.FIT_XY);
		if (! getResources().getBoolean(R.bool.isTablet)) {
			img.setImageResource(R.drawable.borda);
		} else{
			img.setImageResource(R.drawable.borda_large);
		}

       	ariv = new ImageView[10];
       	
       	//IMAGENS
       	for (int i = 0; i < 10; i++) {
       		if (ariv[i] != null) {
       			ariv[i] = null;
				ariv[i].setImageResource(0);
			}
       		final String local = "imagem" + String.valueOf(i);    		
			// Resolves the view id for imagem0 to imagem9 by name at runtime.
			final int id = this.getResources().getIdentifier(local, "id", "br.com.belvizo.caixinhademusica");
			ariv[i] = findViewById(id);
		}
       	
       	//APLICA AS DUAS PRIMEIRAS IMAGENS DO CLIPE
       	ariv[0].setImageDrawable(clipe.getDrawableImages(getApplicationContext(), 0));
       	ariv[1].setImageDrawable(clipe.getDrawableImages(getApplicationContext(), 1));

       	index = 0;
		// Each run fades ariv[index] to alpha 0 over 7000 ms on the UI thread, since views may
		// only be animated there.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						ariv[index].animate().alpha(0).setDuration(7000).setListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator arg0) {
								ariv[index + 1].setImageResource(0);
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								// The cap of 8 keeps index+1 within the ten slots; e.g. after the
								// first fade index becomes 1 and slot 2 loads image 2.
								if(index < 8){
									((ViewGroup) ariv[index].getParent()).removeView(ariv[index]);
									ariv[index].setImageResource(0);
									index++;

									ariv[index+1].setImageDrawable(clipe.getDrawableImages(getApplicationContext(), index+1));
								}
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationStart(Animator arg0) {
							}
						});
					}
				});
			}
		};

		// The first fade starts after 1500 ms and repeats every 12000 ms: 7000 ms of fading plus
		// 5000 ms at rest.
		timer.scheduleAtFixedRate(timerTask, 1500, 7000 + 5000);
    }

	public void getNextClipe(){
      	int ordem;

    	// Order wraps after 11: ordem 5 gives 6, ordem 11 gives 1.
    	if(clipe.getOrdem() != 11){
    		ordem = 1 + clipe.getOrdem();

    	}else{
    		ordem = 1;
    	}

    	clipe = manager.getclipeByOrdem(ordem);

		// try-with-resources closes the file descriptor once setDataSource has read it.
		try (AssetFileDescriptor afd = getApplicationContext().getResources().openRawResourceFd(clipe.getRawId())) {
			// Reinflating the layout brings back all image views, including those removed after
			// fading, for chamarAnimacao to look up again.
			setContentView(R.layout.activity_player);
			
			// reset returns the player to idle, which setDataSource requires.
			mPlayer.reset();
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mPlayer.prepare();
			mPlayer.start();
			// A cancelled Timer cannot schedule again, so a new one is created before the
			// animation restarts.
			timer.cancel();

			timer = new Timer();
			chamarAnimacao();
		} catch (IOException e) {
	        e.printStackTrace();
			Log.i("caixa", e.getMessage());
		}
    }
	
	public void onClickPlayPause (View v) {
		ImageView botaoPlayPause = findViewById(R.id.btnPlayPause);
		
		if (isPlaying()) {
			botaoPlayPause.setImageResource(R.drawable.bt_play_control);
			mPlayer.pause();
			timerTask.cancel();
		} else {
			botaoPlayPause.setImageResource(R.drawable.bt_pause_control);
			mPlayer.start();
			// A cancelled TimerTask cannot be rescheduled, so a new task wraps the old one's run
			// and restarts at once with the same 12000 ms period.
			final TimerTask passo = timerTask;
			timerTask = new TimerTask() {
				@Override
				public void run() {
					passo.run();
				}
			};
			timer.scheduleAtFixedRate(timerTask, 0, 7000 + 5000);
		}		
	}
	
	/**
	 * Returns false when the player is null, e.g. after onDestroy.
	 */
	public boolean isPlaying() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		} else {
			return false;
		}		
	}
}
