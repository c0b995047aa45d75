/*
 * Runs a bubble-popping game in one Android activity: nine image views are driven by parallel
 * per-slot arrays, and a Runnable posted to a Handler every Puz_Interval milliseconds moves,
 * animates, spawns and retires them and steers a shovel sprite. Taps only set a slot's type to 2,
 * and the next tick does the popping. The click listeners and the tick share the arrays and the
 * Lastik_ fields, all on the main thread that created the Handler. Popping an item bubble reveals
 * an item and sends the shovel toward it; catching kinds 4 to 9 raises the score Ochki, kinds 10
 * to 15 lower it, and the shovel grows, shrinks or dies with the score. onSaveInstanceState writes
 * the arrays and shovel fields into the Bundle under indexed keys, and onCreate reads them back
 * and rebuilds the views before starting the tick loop.
 */
package com.galmemex.puziribom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Random;

public class PuziriBomActivity extends Activity{
	/**
	 * Screen size in pixels; these defaults are replaced from the display metrics in onCreate
	 * before any bounds check uses them.
	 */
	private int Puz_Globalwidth = 600;
	private int Puz_Globalheight = 1024;
	/**
	 * Delay in milliseconds between ticks of Puz_UpdateAll, so the 40-tick shovel expressions last
	 * a little over one second.
	 */
	private int Puz_Interval = 26; 
	/**
	 * Score, starting at 10; each good item caught adds one, each bad one subtracts one, and
	 * reaching 0 kills the shovel (Lastik_Sta = 3).
	 */
	private int Ochki = 10;
	/**
	 * Moves from 0 to 2 when an item is revealed, and from 2 to 1 when no revealed item is left to
	 * chase; it becomes 3 only when the score hits 0, and nothing in the tick sets it back from 3.
	 */
	private int Lastik_Sta = 0;   // 0 - нет лолака, 1 - лопака просто так, 2 - лопака с целью, 3 - обосралсо лошара
	/**
	 * Values 1 to 3 are timed by Lastik_Pausa and then revert to the plain image; 4 is set only
	 * when restoring a dead shovel.
	 */
	private int Lastik_Vid = 0;   // 0 - стоит, 1 - очень хорошо, 2 - плохо, 3 - брыь, 4 - обосралсо+картинка лолака говна
	/**
	 * Slot index of the revealed item the shovel chases; each search that ends with the marker 999
	 * sets Lastik_Sta to 1, so the chase code does not index with it.
	 */
	private int Lastik_CelPuzir = 0;
	/**
	 * Shovel position as left and top margins in pixels inside the RelativeLayout.
	 */
	private int Lastik_X = 90;
	private int Lastik_Y = 90;
	/**
	 * Shovel size in pixels, grown by 40 wide and 28 high at certain scores and shrunk back when
	 * the score drops below them.
	 */
	private int Lastik_Dlina = 200;
	private int Lastik_Visota = 138;
	/**
	 * Starts at 3 and drops to 2 at score 26 and to 1 at 34, so a larger shovel moves more slowly.
	 */
	private int Lastik_Delta = 3; // скок каждую итерацию передвигаемся
	/**
	 * Set to 40 whenever Lastik_Vid becomes 1, 2 or 3.
	 */
	private int Lastik_Pausa = 0; // уменьшать на 1 для счета, 0 - выключена.
	/**
	 * Number of empty slots, recounted at the start of each tick and used to scale the spawn
	 * chance.
	 */
	private int Kolichpustih = 0;
	/**
	 * Sound ID returned by SoundPool.load, played for every pop and every item reveal.
	 */
	private int zvuk_PuzirHlop;
	/**
	 * Nine parallel arrays share one index: slot i belongs to Puziri_ImageView[i], which is the
	 * view Puzir_1 for slot 0 up to Puzir_9 for slot 8.
	 */
	private int[] massivPuzir_Typ;   // 0 - пустое место, 1 - просто пузырек, 2 - в процессе лопания, 3 - предмет сбит лопатой, 4 - лопнувший плохой пузырек (предмет на экране)
	private int[] massivPuzir_Vid;   // 1-3 виды просто лопающихся пузырьков, 4-15 - пузырьки с предметами
	/**
	 * Left and top margins of the bubble in pixels.
	 */
	private int[] massivPuzir_X;
	private int[] massivPuzir_Y;
	/**
	 * Per-tick velocity in pixels, from -3 to 3 for spawned bubbles and 2 for the first one; the
	 * sign flips on each bounce.
	 */
	private int[] massivPuzir_Xdim;
	private int[] massivPuzir_Ydim;
	/**
	 * Bubble size in pixels (80, 100 or 120), used as both width and height in the edge checks.
	 */
	private int[] massivPuzir_Dlin;
	/**
	 * Per-slot tick counter whose meaning depends on the type: the pop animation for type 2, the
	 * display lifetime for type 4 and the hit animation for type 3.
	 */
	private int[] massivPuzir_Pausa;
	private Handler Puz_Handler;
	
	private ImageView[] Puziri_ImageView;
	private ImageView Lastik_ImageView;
	private SoundPool soundPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings come before setContentView, because requestWindowFeature throws
		// once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		massivPuzir_Typ = new int[9];
		massivPuzir_Vid = new int[9];
		massivPuzir_X = new int[9];
		massivPuzir_Y = new int[9];
		massivPuzir_Xdim = new int[9];
		massivPuzir_Ydim = new int[9];
		massivPuzir_Dlin = new int[9];
		massivPuzir_Pausa = new int[9];
		
		Puziri_ImageView = new ImageView[9];
		// Defaults for a fresh start; slot 0 uses them as its first bubble, size 80 at 1,1, moving
		// 2 pixels right and down per tick.
		for (int i = 0; i < 9; i++) {           // заполнили начальными значениями
			massivPuzir_Typ[i] = 0;
			massivPuzir_Vid[i] = 1;
			massivPuzir_Xdim[i] = 2;
			massivPuzir_Ydim[i] = 2;
			massivPuzir_X[i] = 1;
			massivPuzir_Y[i] = 1;
			massivPuzir_Dlin[i] = 80;
			massivPuzir_Pausa[i] = 1;
		}
		
		// определим размер экрана
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics my_metrics = new DisplayMetrics();
		display.getMetrics(my_metrics);
		// Pixel size of the default display, used as the bounds for bubbles, the shovel and spawn
		// positions.
		Puz_Globalwidth = my_metrics.widthPixels;
		Puz_Globalheight = my_metrics.heightPixels;
		
		// находим ImageView лопаты и пузырей
		Lastik_ImageView = (ImageView) findViewById(R.id.Lastik);	
		// The click switch below and every array access rely on this view order matching the slot
		// index.
		Puziri_ImageView[0] = (ImageView) findViewById(R.id.Puzir_1);
		Puziri_ImageView[1] = (ImageView) findViewById(R.id.Puzir_2);
		Puziri_ImageView[2] = (ImageView) findViewById(R.id.Puzir_3);
		Puziri_ImageView[3] = (ImageView) findViewById(R.id.Puzir_4);
		Puziri_ImageView[4] = (ImageView) findViewById(R.id.Puzir_5);
		Puziri_ImageView[5] = (ImageView) findViewById(R.id.Puzir_6);
		Puziri_ImageView[6] = (ImageView) findViewById(R.id.Puzir_7);
		Puziri_ImageView[7] = (ImageView) findViewById(R.id.Puzir_8);
		Puziri_ImageView[8] = (ImageView) findViewById(R.id.Puzir_9);
		
		// для звука
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// The pool mixes at most three streams; the sound is looked up by the raw resource name
		// mybuzz, and the returned ID is used for every later play call.
		zvuk_PuzirHlop = soundPool.load(this, getResources().getIdentifier("mybuzz", "raw", "com.galmemex.puziribom"), 1);
		
		for (int i = 0; i < 9; i++) {             // назначили для каждого пузыря обработчик нажатий.
			// A tap only marks the slot as popping (type 2). Tapping a revealed item (type 4,
			// counter 12 or more) therefore removes it on the next tick, because the type 2 branch
			// treats a counter of 10 or more as the end.
			Puziri_ImageView[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.Puzir_1:
						massivPuzir_Typ[0] = 2;
						break;
					case R.id.Puzir_2:						
						massivPuzir_Typ[1] = 2;
						break;
					case R.id.Puzir_3:
						massivPuzir_Typ[2] = 2;
						break;
					case R.id.Puzir_4:
						massivPuzir_Typ[3] = 2;
						break;
					case R.id.Puzir_5:
						massivPuzir_Typ[4] = 2;
						break;
					case R.id.Puzir_6:
						massivPuzir_Typ[5] = 2;
						break;
					case R.id.Puzir_7:
						massivPuzir_Typ[6] = 2;
						break;
					case R.id.Puzir_8:
						massivPuzir_Typ[7] = 2;
						break;
					case R.id.Puzir_9:
						massivPuzir_Typ[8] = 2;
						break;
					}
				}
			});
		}
		
		for (int i = 0; i < 9; i++) {             // назначили для лопаты обработчик нажатий.
			// Tapping the shovel while it is idle or chasing shows the third expression for 40
			// ticks; while it is hidden or dead the tap is ignored.
			Lastik_ImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Lastik_Sta != 3 && Lastik_Sta != 0) {
						Lastik_Vid = 3;   // вид съезжает вправо и обратно
						Lastik_Pausa = 40;// через сколько итераций возвращаем на место
						Lastik_ImageView.setImageResource(R.drawable.lastik3);						
					}  
				}
			});
		}
		
		// A fresh start shows only slot 0 as a plain bubble and hides the shovel until the first
		// item is revealed.
		if (savedInstanceState == null) {              // это вход в программу первый раз или где вход и щас все-таки потеряны данные?
			Puziri_ImageView[0].setImageResource(R.drawable.puzir1);
			Puziri_ImageView[0].setVisibility(View.VISIBLE);
			massivPuzir_Typ[0] = 1;
			for (int i = 1; i < 9; i++) {
				Puziri_ImageView[i].setVisibility(View.GONE);
			}
			Lastik_ImageView.setVisibility(View.GONE);
			
		} else {										// Восстанавливаем данные полученые из бандла
			for (int i = 0; i < 9; i++) {
				// Keys are the prefix plus the slot index, matching those written in
				// onSaveInstanceState.
				String ppp = new Integer(i).toString();
	            massivPuzir_Typ[i] = savedInstanceState.getInt("PUZ_TIP_" + ppp);
	            massivPuzir_Vid[i] = savedInstanceState.getInt("PUZ_VID_" + ppp);
	            massivPuzir_Xdim[i] = savedInstanceState.getInt("PUZ_XDIM_" + ppp);
	            massivPuzir_Ydim[i] = savedInstanceState.getInt("PUZ_YDIM_" + ppp);
	            massivPuzir_X[i] = savedInstanceState.getInt("PUZ_X_" + ppp);
	            massivPuzir_Y[i] = savedInstanceState.getInt("PUZ_Y_" + ppp);
	            massivPuzir_Dlin[i] = savedInstanceState.getInt("PUZ_DLIN_" + ppp);
	            // The counter is not saved, so restored slots restart their timers at 1; a
	            // restored revealed item therefore counts from 1 up past 300 rather than from 12.
	            massivPuzir_Pausa[i] = 1;    // для пущей убедительности))
	            if (massivPuzir_Typ[i] == 0) {                                                      // если пусто
	            	Puziri_ImageView[i].setVisibility(View.GONE);  // весь ImageView целиком и ужасно невидим
	            } else {                                                                     // если пузырек ненулевой
	            	// Restored positions are clamped to this window's size, which can differ from
	            	// the saved one: with X 900, size 120 and width 800, X becomes 680.
	            	if (massivPuzir_X[i] + massivPuzir_Dlin[i] > Puz_Globalwidth) {           // проверка на размер
	            		massivPuzir_X[i] = Puz_Globalwidth - massivPuzir_Dlin[i];
	            	}
	            	if (massivPuzir_Y[i] + massivPuzir_Dlin[i] > Puz_Globalheight) {          // проверка на размер
	            		massivPuzir_Y[i] = Puz_Globalheight - massivPuzir_Dlin[i];
	            	}
	            	// Plain kinds 1 to 3 show a bubble image; item kinds 4 to 15 show the bubble
	            	// version while floating (type 1) and the bare item once revealed (type 4).
	            	if (massivPuzir_Vid[i] == 1) {                                           // для вида светового
	            		Puziri_ImageView[i].setImageResource(R.drawable.puzir1);
	            	}
	            	if (massivPuzir_Vid[i] == 2) {
	            		Puziri_ImageView[i].setImageResource(R.drawable.puzir2);
	            	}
	            	if (massivPuzir_Vid[i] == 3) {
	            		Puziri_ImageView[i].setImageResource(R.drawable.puzir3);
	            	}
	            	if (massivPuzir_Vid[i] == 4) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.morkofpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.morkof);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 5) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.cookiepuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.cookie);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 6) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.konfpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.konf);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 7) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.sosiskapuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.sosiska);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 8) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.vishnipuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.vishni);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 9) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.yablokopuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.yabloko);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 10) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.karandpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.karand);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 11) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.knigapuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.kniga);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 12) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.kostpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.kost);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 13) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.mjachpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.mjach);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 14) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.piramidpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.piramid);
	            		}
	            	}
	            	if (massivPuzir_Vid[i] == 15) {
	            		if (massivPuzir_Typ[i] == 1) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.zhukpuzir);
	            		} else if (massivPuzir_Typ[i] == 4) {
	            			Puziri_ImageView[i].setImageResource(R.drawable.zhuk);
	            		}
	            	}
	            	// LayoutParams и прочее --->
					LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Position comes only from the left and top margins, the same way the tick
					// places the views.
					lp.setMargins(massivPuzir_X[i], massivPuzir_Y[i], 0, 0);
					Puziri_ImageView[i].setLayoutParams(lp); 
					// Brought to the front so the restored bubble draws above its sibling views.
					Puziri_ImageView[i].bringToFront();	
					Puziri_ImageView[i].setVisibility(View.VISIBLE);  // и его тут же стать видимым.
	            }
	        }	
			Ochki = savedInstanceState.getInt("OCHKI");
			Lastik_Sta = savedInstanceState.getInt("LASTIK_STA");
			Lastik_X = savedInstanceState.getInt("LASTIK_X");
			Lastik_Y = savedInstanceState.getInt("LASTIK_Y");
			Lastik_Delta =  savedInstanceState.getInt("LASTIK_DELTA");
			Lastik_CelPuzir =  savedInstanceState.getInt("LASTIK_CEL");
			Lastik_Dlina =  savedInstanceState.getInt("LASTIK_DLINA");
			Lastik_Visota =  savedInstanceState.getInt("LASTIK_VISOTA");
			Lastik_ImageView.setVisibility(View.GONE);
			
			// Clamped like the bubbles so the shovel fits the new window.
			if (Lastik_X + Lastik_Dlina > Puz_Globalwidth) {
        		Lastik_X = Puz_Globalwidth - Lastik_Dlina;
        	}
        	if (Lastik_Y + Lastik_Visota > Puz_Globalheight) {
        		Lastik_Y = Puz_Globalheight - Lastik_Visota;
        	}
			
			LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.setMargins(Lastik_X, Lastik_Y, 0, 0);
			// Unlike the bubbles, the shovel gets an explicit size, which carries its score-based
			// growth.
			lp.height = Lastik_Visota;
			lp.width = Lastik_Dlina;
			Lastik_ImageView.setLayoutParams(lp);
			// A dead shovel stays visible with the dead image and target 0; otherwise it is shown
			// with the plain image only if it had already appeared (state 1 or 2).
			if (Lastik_Sta == 3) {
				Lastik_Vid = 4;
    			Lastik_CelPuzir = 0;
    			Lastik_ImageView.setImageResource(R.drawable.lastik4);
    			Lastik_ImageView.setVisibility(View.VISIBLE);
			} else {
				Lastik_Vid = 0;
    			if (Lastik_Sta != 0) {
    				Lastik_ImageView.setImageResource(R.drawable.lastik);				
    				Lastik_ImageView.setVisibility(View.VISIBLE);	
    			}
			}
		}
		
		// The Handler is created on the main thread, so every tick runs on the same thread as the
		// click listeners and they never interleave.
		Puz_Handler = new Handler();      // ну и запускаем обработчик
		Puz_Handler.postDelayed(Puz_UpdateAll, Puz_Interval);
	 	}
	
	//---------------------------------------------------------------------
	@Override
	public void onBackPressed() {
	// Back shows a confirmation with the current score instead of calling super, so the activity
	// closes only through the positive button.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Выход из программы!");
    builder.setMessage("Сейчас "+ new Integer(Ochki).toString() + " очков. " +" Вы действительно хотите выйти из программы ?").setIcon(R.drawable.ic_launcher);
    // Not cancelable, so Back or an outside touch cannot dismiss it; one of the two buttons must
    // be chosen.
    builder.setCancelable(false);
    builder.setNegativeButton("Нет, остаюсь", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
               }
         });
    builder.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {         	   
                   PuziriBomActivity.this.finish();
               }
         });
         AlertDialog alert = builder.create();
         alert.show();
	}
	
	//---------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key is consumed and does nothing; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//---------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tick loop is stopped before the pool is released and nulled, since each tick may
		// call play on it.
		Puz_Handler.removeCallbacks(Puz_UpdateAll);
		soundPool.release();
		soundPool = null;	
	}
	
	//---------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		outState.putInt("LASTIK_STA", Lastik_Sta);
		outState.putInt("LASTIK_X", Lastik_X);
		outState.putInt("LASTIK_Y", Lastik_Y);
		outState.putInt("LASTIK_CEL", Lastik_CelPuzir);
		outState.putInt("LASTIK_DLINA", Lastik_Dlina);
		outState.putInt("LASTIK_VISOTA", Lastik_Visota);
		outState.putInt("LASTIK_DELTA", Lastik_Delta);
		outState.putInt("OCHKI", Ochki);
		
		// Only type, kind, velocity, position and size are stored per slot; the counters and the
		// shovel expression are not stored, and onCreate starts them over.
		for (int i = 0; i < 9; i++) {                            // Сгенерировали уникальные ID для таблицы пузырей, сохраняем состояние движения
			String ppp = new Integer(i).toString();
            outState.putInt("PUZ_TIP_" + ppp, massivPuzir_Typ[i]);
            outState.putInt("PUZ_VID_" + ppp, massivPuzir_Vid[i]);
            outState.putInt("PUZ_XDIM_" + ppp, massivPuzir_Xdim[i]);
            outState.putInt("PUZ_YDIM_" + ppp, massivPuzir_Ydim[i]);
            outState.putInt("PUZ_X_" + ppp, massivPuzir_X[i]);
            outState.putInt("PUZ_Y_" + ppp, massivPuzir_Y[i]);
            outState.putInt("PUZ_DLIN_" + ppp, massivPuzir_Dlin[i]);
        }
	}
	
	//---------------------------------------------------------------------	
	private Runnable Puz_UpdateAll = new Runnable() {  //(раз в Puz_Interval миллисекунд) 
			// One tick counts the empty slots and runs each slot through the type stages in order.
			// It then moves the shovel and checks for a hit, times the shovel's expression and
			// posts itself again.
			public void run() {
		Kolichpustih = 0;
		for (int iii = 0; iii < 9; iii++) {     // тут считаем количество пустых мест для генератора
			if (massivPuzir_Typ[iii] == 0) {
				Kolichpustih = Kolichpustih + 1;
			}
		}
		
		// The type checks below are separate ifs, so a slot changed by one stage can pass through
		// a later one in the same tick: a bubble that just finished popping can respawn at once,
		// and a freshly revealed item already has its counter raised from 12 to 13.
		for (int i = 0; i < 9; i++) {
			if (massivPuzir_Typ[i] == 1) {                                    // если пузырек просто двигается и переливается
				if (massivPuzir_Vid[i] < 4) {
					// Each plain bubble has a 1 in 12 chance per tick to switch, with equal odds,
					// to its alternate frame or back to its base frame.
					if (new Random().nextInt(12) == 8) {                 // диапазон случайных для переливания
						if (new Random().nextInt(2) == 1) {             // вариант с переливанием вправо
							if (massivPuzir_Vid[i] == 1) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir1a);
							}
							if (massivPuzir_Vid[i] == 2) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir2a);
							}
							if (massivPuzir_Vid[i] == 3) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir3a);
							}
						} else {                           // наоборот 
							if (massivPuzir_Vid[i] == 1) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir1);
							}
							if (massivPuzir_Vid[i] == 2) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir2);
							}
							if (massivPuzir_Vid[i] == 3) {
								Puziri_ImageView[i].setImageResource(R.drawable.puzir3);
							}
						}
					} 
				}
				
				// Bounce: a step that would cross an edge is undone and that axis's velocity
				// negated. With width 582, size 80, X 500 and Xdim 3, the step gives 583 > 582, so
				// X returns to 500 and Xdim becomes -3.
				massivPuzir_X[i] = massivPuzir_X[i] + massivPuzir_Xdim[i];      // двигаем пузырек
				massivPuzir_Y[i] = massivPuzir_Y[i] + massivPuzir_Ydim[i];
				if (massivPuzir_X[i] + massivPuzir_Dlin[i] > Puz_Globalwidth) { // если съехали вправо
					massivPuzir_X[i] = massivPuzir_X[i] - massivPuzir_Xdim[i];  // вернуть обратно перед скольжением вправо
					massivPuzir_Xdim[i] = massivPuzir_Xdim[i] * (-1);          // и изменить его направление
				}
				if (massivPuzir_Y[i] + massivPuzir_Dlin[i] > Puz_Globalheight) {     // если съехали вниз
					massivPuzir_Y[i] = massivPuzir_Y[i] - massivPuzir_Ydim[i];  // вернуть обратно перед скольжением вниз
					massivPuzir_Ydim[i] = massivPuzir_Ydim[i] * (-1);          // и изменить его направление
				}
				if (massivPuzir_X[i] < 0) {                                         // если выехали влево
					massivPuzir_X[i] = massivPuzir_X[i] - massivPuzir_Xdim[i];  // вернуть обратно перед скольжением влево
					massivPuzir_Xdim[i] = massivPuzir_Xdim[i] * (-1);          // и изменить его направление
				}
				if (massivPuzir_Y[i] < 0) {                                         // если выехали вверх
					massivPuzir_Y[i] = massivPuzir_Y[i] - massivPuzir_Ydim[i];  // вернуть обратно перед скольжением вверх
					massivPuzir_Ydim[i] = massivPuzir_Ydim[i] * (-1);          // и изменить его направление
				}
				// A new LayoutParams is set every tick to move the view, with the left and top
				// margins as its position.
				LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				lp.setMargins(massivPuzir_X[i], massivPuzir_Y[i], 0, 0);
				Puziri_ImageView[i].setLayoutParams(lp); 
					
			}
		
			if (massivPuzir_Typ[i] == 2) {  // если пузырек в процессе лопания
				if (massivPuzir_Vid[i] < 4) {
					// Counter 1 marks the first popping tick, which plays the sound and shows the
					// burst image. The counter then climbs from 2 to 6 over the next ticks, and
					// the slot is emptied on the sixth tick, so the burst shows for five ticks.
					if (massivPuzir_Pausa[i] == 1) {
						soundPool.play(zvuk_PuzirHlop, 1, 1, 1, 0, 1f);
						Puziri_ImageView[i].setImageResource(R.drawable.puzircrash);   // подменили лопнувший шарик картинкой лопания						
					}
					if (massivPuzir_Pausa[i] > 5) {                                // к прдыдущей строке: дать ему через x итераций лопнучесть 
						massivPuzir_Typ[i] = 0;                                          // и заглохнуть.
						Puziri_ImageView[i].setVisibility(View.GONE);  // весь ImageView целиком и ужасно невидим						
					} else {
						massivPuzir_Pausa[i] = massivPuzir_Pausa[i] + 1;               // ну и подсчитываем
					}					
				} else {               // если вид плохого пузырька
					// ну нельзя сказать что он лопается. Пока-что лопнул и заменился на что-нибудь. А там он еще подумает что делать, если дядя меня не схавает!
					if (massivPuzir_Pausa[i] < 10) {
						// A counter under 10 means the item bubble was still floating (it spawns
						// with 1): the item is revealed as type 4 and its lifetime counter starts
						// at 12.
						soundPool.play(zvuk_PuzirHlop, 1, 1, 1, 0, 1f);
						massivPuzir_Typ[i] = 4;
						massivPuzir_Pausa[i] = 12;         // отсчет до исчезновения предмета идет с 12 до 300
						if (massivPuzir_Vid[i] == 4) {
							Puziri_ImageView[i].setImageResource(R.drawable.morkof);   // подменили пузырек на предмет
						}
						if (massivPuzir_Vid[i] == 5) {
							Puziri_ImageView[i].setImageResource(R.drawable.cookie);
						}
						if (massivPuzir_Vid[i] == 6) {
							Puziri_ImageView[i].setImageResource(R.drawable.konf);
						}
						if (massivPuzir_Vid[i] == 7) {
							Puziri_ImageView[i].setImageResource(R.drawable.sosiska);
						}
						if (massivPuzir_Vid[i] == 8) {
							Puziri_ImageView[i].setImageResource(R.drawable.vishni);
						}
						if (massivPuzir_Vid[i] == 9) {
							Puziri_ImageView[i].setImageResource(R.drawable.yabloko);
						}
						if (massivPuzir_Vid[i] == 10) {
							Puziri_ImageView[i].setImageResource(R.drawable.karand);
						}
						if (massivPuzir_Vid[i] == 11) {
							Puziri_ImageView[i].setImageResource(R.drawable.kniga);
						}
						if (massivPuzir_Vid[i] == 12) {
							Puziri_ImageView[i].setImageResource(R.drawable.kost);
						}
						if (massivPuzir_Vid[i] == 13) {
							Puziri_ImageView[i].setImageResource(R.drawable.mjach);
						}
						if (massivPuzir_Vid[i] == 14) {
							Puziri_ImageView[i].setImageResource(R.drawable.piramid);
						}
						if (massivPuzir_Vid[i] == 15) {
							Puziri_ImageView[i].setImageResource(R.drawable.zhuk);
						}
						// также просигнализируем лопате, если та на него едет
						if (Lastik_Sta != 3) {                       //если он не умер
							if (Lastik_Sta == 0) {                   // если его еще нет на экране
								// These params leave the size to wrap content; since the state is
								// now 2, the shovel code later in this tick sets them again with
								// an explicit size.
								LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								lp.setMargins(Lastik_X, Lastik_Y, 0, 0);
								Lastik_ImageView.setLayoutParams(lp);
								Lastik_ImageView.setImageResource(R.drawable.lastik);				
								Lastik_ImageView.setVisibility(View.VISIBLE);
							}
							Lastik_Sta = 2;
							Lastik_CelPuzir = i;
						}
				} else {
						// A counter of 10 or more means the tapped item had already been revealed;
						// it is removed here.
						massivPuzir_Typ[i] = 0;                                          // и заглохнуть.
						Puziri_ImageView[i].setVisibility(View.GONE);  // весь ImageView целиком и ужасно невидим	
						// If the shovel was chasing this item, it picks the highest-indexed item
						// still revealed, or goes idle (state 1) when the 999 marker survives the
						// search.
						if (Lastik_Sta == 2 && Lastik_CelPuzir == i) {    // если лопата ехала к этому предмету	
							Lastik_CelPuzir = 999;
							for (int jjj = 0; jjj < 9; jjj++) {     // ищем вторая цель
								if (massivPuzir_Typ[jjj] == 4) {
									Lastik_CelPuzir = jjj;
								}
							}
							if (Lastik_CelPuzir == 999) {   //если остался без цели
								Lastik_Sta = 1;
						    }
					    }
				    }
			    }
			}
			                      // ---------------Это будет генератор новых пузырьков
				if (massivPuzir_Typ[i] == 0) {          // если выбрали переменную с пустым местом регенерируем
					int rnd = new Random().nextInt(Kolichpustih * 20 + 350);
					if (rnd == 2 || rnd == 202) {     // случайное возникновение нового пузыря
							// The spawn point keeps 100 pixels from the right and bottom edges, so
							// nextInt needs the screen to be wider and taller than 100 pixels for
							// a positive bound.
							massivPuzir_X[i] = new Random().nextInt(Puz_Globalwidth - 100); // рандомно задать X и Y
							massivPuzir_Y[i] = new Random().nextInt(Puz_Globalheight - 100);
							LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							lp.setMargins(massivPuzir_X[i], massivPuzir_Y[i], 0, 0);
							Puziri_ImageView[i].setLayoutParams(lp); 
						
							// nextInt(7) - 3 gives a velocity from -3 to 3 on each axis; 0 leaves
							// that axis still.
							massivPuzir_Xdim[i] = new Random().nextInt(7);
							massivPuzir_Xdim[i] = massivPuzir_Xdim[i] - 3;
							massivPuzir_Ydim[i] = new Random().nextInt(7);
							massivPuzir_Ydim[i] = massivPuzir_Ydim[i] - 3;
							// One chance in three (rnd 2 or 5 out of 0 to 5) makes an item bubble
							// of size 120; otherwise a plain bubble is made.
							rnd = new Random().nextInt(6);
							if (rnd == 2 || rnd == 5) { 
								// Each item kind 4 to 15 takes two of the 24 values, rnd1 and rnd1
								// + 12 (the last kind takes 11 and 23), so all twelve kinds are
								// equally likely.
								int rnd1 = new Random().nextInt(24);
								massivPuzir_Dlin[i] = 120;                                          //   0 и 12 - морковка,  1 и 13 - кекс, 2 и 14 - конфета, 3 и 15 - сосиска, 4 и 16 - вишня. и тп
								if (rnd1 <= 0 || rnd1 == 12) {
									Puziri_ImageView[i].setImageResource(R.drawable.morkofpuzir);
									massivPuzir_Vid [i] = 4;
								}
								if (rnd1 == 1 || rnd1 == 13) {
									Puziri_ImageView[i].setImageResource(R.drawable.cookiepuzir);
									massivPuzir_Vid [i] = 5;
								}
								if (rnd1 == 2 || rnd1 == 14) {
									Puziri_ImageView[i].setImageResource(R.drawable.konfpuzir);
									massivPuzir_Vid [i] = 6;
								}
								if (rnd1 == 3 || rnd1 == 15) {
									Puziri_ImageView[i].setImageResource(R.drawable.sosiskapuzir);
									massivPuzir_Vid [i] = 7;
								}
								if (rnd1 == 4 || rnd1 == 16) {
									Puziri_ImageView[i].setImageResource(R.drawable.vishnipuzir);
									massivPuzir_Vid [i] = 8;
								}
								if (rnd1 == 5 || rnd1 == 17) {
									Puziri_ImageView[i].setImageResource(R.drawable.yablokopuzir);
									massivPuzir_Vid [i] = 9;
								}
								if (rnd1 == 6 || rnd1 == 18) {
									Puziri_ImageView[i].setImageResource(R.drawable.karandpuzir);
									massivPuzir_Vid [i] = 10;
								}
								if (rnd1 == 7 || rnd1 == 19) {
									Puziri_ImageView[i].setImageResource(R.drawable.knigapuzir);
									massivPuzir_Vid [i] = 11;
								}
								if (rnd1 == 8 || rnd1 == 20) {
									Puziri_ImageView[i].setImageResource(R.drawable.kostpuzir);
									massivPuzir_Vid [i] = 12;
								}
								if (rnd1 == 9 || rnd1 == 21) {
									Puziri_ImageView[i].setImageResource(R.drawable.mjachpuzir);
									massivPuzir_Vid [i] = 13;
								}
								if (rnd1 == 10 || rnd1 == 22) {
									Puziri_ImageView[i].setImageResource(R.drawable.piramidpuzir);
									massivPuzir_Vid [i] = 14;
								}
								if (rnd1 == 11 || rnd1 > 22) {
									Puziri_ImageView[i].setImageResource(R.drawable.zhukpuzir);
									massivPuzir_Vid [i] = 15;
								}
								
							} else {
								// Plain kinds are equally likely: 0 gives kind 1 at size 80, 1
								// gives kind 2 at 100, and 2 gives kind 3 at 120.
								int rnd1 = new Random().nextInt(3);
								if (rnd1 == 1) {
									Puziri_ImageView[i].setImageResource(R.drawable.puzir2);
									massivPuzir_Vid [i] = 2;
									massivPuzir_Dlin[i] = 100;
								} else {
									if (rnd1 == 2) {
										Puziri_ImageView[i].setImageResource(R.drawable.puzir3);
										massivPuzir_Vid [i] = 3;
										massivPuzir_Dlin[i] = 120;
									} else {
										Puziri_ImageView[i].setImageResource(R.drawable.puzir1);
										massivPuzir_Vid [i] = 1;
										massivPuzir_Dlin[i] = 80;
									}
								}
							}
							// The popping stage reads counter 1 as a fresh pop, so it must be
							// reset here.
							massivPuzir_Typ[i] = 1;
							massivPuzir_Pausa[i] = 1;
							Puziri_ImageView[i].bringToFront();
							Puziri_ImageView[i].setVisibility(View.VISIBLE);  // и его тут же стать видимым.
					}
				}
			
			if (massivPuzir_Typ[i] == 4) {
				// A revealed item lives until its counter passes 300, about 290 ticks after its
				// reveal at 12 (roughly 7.5 seconds at 26 ms). It then vanishes, and the shovel
				// retargets as it does for a tapped item.
				if (massivPuzir_Pausa[i] > 300) {
					massivPuzir_Typ[i] = 0;                                          // и заглохнуть.
					Puziri_ImageView[i].setVisibility(View.GONE);  // весь ImageView целиком и ужасно невидим	
					if (Lastik_Sta == 2 && Lastik_CelPuzir == i) {    // если лопата ехала к этому предмету	
						Lastik_CelPuzir = 999;
						for (int jjj = 0; jjj < 9; jjj++) {     // ищем вторая цель
							if (massivPuzir_Typ[jjj] == 4) {
								Lastik_CelPuzir = jjj;
							}
						}
						if (Lastik_CelPuzir == 999) {   //если остался без цели
							Lastik_Sta = 1;
						}
					}	
				} else {
					massivPuzir_Pausa[i] = massivPuzir_Pausa[i] + 1;               // ну и подсчитываем
				}					
			}
			
			// Type 3 is an item the shovel caught; its counter starts at 0, and the circle image
			// stays until the counter passes 3, five ticks later.
			if (massivPuzir_Typ[i] == 3) {
				if (massivPuzir_Pausa[i] > 3) {
					massivPuzir_Typ[i] = 0;                                          // и заглохнуть.
					Puziri_ImageView[i].setVisibility(View.GONE);  // весь ImageView целиком и ужасно невиден
				} else {
					massivPuzir_Pausa[i] = massivPuzir_Pausa[i] + 1;               // ну и подсчитываем
				}					
			}
		}
	
// ------------------------------лопата-----------------------------------------------------------------------------------------------
	
		if (Lastik_Sta == 2) {     // двигаемся к цели
			// The shovel aims the point a fifth of its length from its left edge at the item's
			// left margin, and the point 10 pixels below its top at the item's top. It moves left
			// or up only while its margin exceeds 2, and right or down only while it still fits
			// inside the screen.
			if (Lastik_X + Lastik_Dlina / 5 > massivPuzir_X[Lastik_CelPuzir] && Lastik_X > 2) {
				Lastik_X = Lastik_X - Lastik_Delta;
			}
			if (Lastik_X + Lastik_Dlina / 5 < massivPuzir_X[Lastik_CelPuzir] && Lastik_X < Puz_Globalwidth - Lastik_Dlina) {
				Lastik_X = Lastik_X + Lastik_Delta;
			}
			if (Lastik_Y + 10 > massivPuzir_Y[Lastik_CelPuzir] && Lastik_Y > 2) {
				Lastik_Y = Lastik_Y - Lastik_Delta;
			}
			if (Lastik_Y + 10 < massivPuzir_Y[Lastik_CelPuzir] && Lastik_Y < Puz_Globalheight - Lastik_Visota) {
				Lastik_Y = Lastik_Y + Lastik_Delta;
			}
			
			// The explicit size is set every tick so that growth from the score takes effect.
			LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.setMargins(Lastik_X, Lastik_Y, 0, 0);
			lp.height = Lastik_Visota;
			lp.width = Lastik_Dlina;			
			
			Lastik_ImageView.setLayoutParams(lp);
			
			// Hit window: the item's left margin must lie between a ninth and a half of the
			// shovel's length from its left edge, and its top within the top third of the shovel's
			// height. At the starting 200 by 138, that is 22 to 100 pixels across and 0 to 46
			// down.
			if (massivPuzir_X[Lastik_CelPuzir] >= Lastik_X + Lastik_Dlina / 9 && massivPuzir_X[Lastik_CelPuzir] <= Lastik_X + (Lastik_Dlina / 2) && massivPuzir_Y[Lastik_CelPuzir] >= Lastik_Y && massivPuzir_Y[Lastik_CelPuzir] <= Lastik_Y + (Lastik_Visota / 3)) {  // если попал
				massivPuzir_Typ[Lastik_CelPuzir] = 3;
				massivPuzir_Pausa[Lastik_CelPuzir] = 0;   	
				Puziri_ImageView[Lastik_CelPuzir].setImageResource(R.drawable.krug);	
				// Kinds 4 to 9 count as good and 10 to 15 as bad.
				if (massivPuzir_Vid[Lastik_CelPuzir] < 10) {              // съел хороший предмет
					Ochki = Ochki + 1;
					Lastik_Vid = 1;
					Lastik_Pausa = 40;
					Lastik_ImageView.setImageResource(R.drawable.lastik1);
					// Growth thresholds start at 18 and step by 8, and reaching 26 or 34 also
					// slows the shovel; going from 17 to 18, the shovel changes from 200 by 138 to
					// 240 by 166.
					if (Ochki == 18 || Ochki == 26 || Ochki == 34 || Ochki == 42 || Ochki == 50 ) {  // если надо подрастить лопату, при смене картинки
						Lastik_Visota = Lastik_Visota + 28;
						Lastik_Dlina = Lastik_Dlina + 40;
						lp.height = Lastik_Visota;
						lp.width = Lastik_Dlina;
						Lastik_ImageView.setLayoutParams(lp);
						if (Ochki == 26 || Ochki == 34) {
							Lastik_Delta = Lastik_Delta - 1;
						}						
					}					
				} else {    //если съел плохой предмет
					Ochki = Ochki - 1;
					// Score 0 kills the shovel: it keeps the dead image, stops chasing, and no
					// later tick changes it.
					if (Ochki == 0) {
						Lastik_Sta = 3;
						Lastik_ImageView.setImageResource(R.drawable.lastik4);						
					} else {
						Lastik_Vid = 2;
						Lastik_Pausa = 40;
						Lastik_ImageView.setImageResource(R.drawable.lastik2);
						// Shrink thresholds are one below the growth ones, so losing the point
						// that caused a growth undoes it, with speed restored at 25 and 33.
						if (Ochki == 17 || Ochki == 25 || Ochki == 33 || Ochki == 41 || Ochki == 49) {  // если надо уменьшить лопату, при смене картинки
							Lastik_Visota = Lastik_Visota - 28;
							Lastik_Dlina = Lastik_Dlina - 40;
							lp.height = Lastik_Visota;
							lp.width = Lastik_Dlina;
							Lastik_ImageView.setLayoutParams(lp);
							if (Ochki == 25 || Ochki == 33) {
								Lastik_Delta = Lastik_Delta + 1;
							}						
						}
					}
				}
				// After any catch that did not kill it, the shovel picks the highest-indexed
				// revealed item or goes idle; the caught item is already type 3, so it is not
				// picked again.
				if (Lastik_Sta != 3) {    // если мы живы
					Lastik_CelPuzir = 999;
					for (int jjj = 0; jjj < 9; jjj++) {     // ищем вторая цель
						if (massivPuzir_Typ[jjj] == 4) {
							Lastik_CelPuzir = jjj;
						}
					}
					if (Lastik_CelPuzir == 999) {   //если остался без цели
						Lastik_Sta = 1;
					}
				}
			}		
		}	
		
		if (Lastik_Sta != 3) {        // если мы не умерли
			// Expressions 1 to 3 count down 40 ticks, and when Lastik_Pausa reaches 0 the shovel
			// returns to the plain image.
			if (Lastik_Vid > 0 && Lastik_Vid < 4) {
				if (Lastik_Pausa == 0) {
					Lastik_Vid = 0;
					Lastik_ImageView.setImageResource(R.drawable.lastik);
				} else {
					Lastik_Pausa = Lastik_Pausa - 1;
				}
			}
		}
		
		// Reposting at the end keeps one pending tick at a time; onDestroy removes it to end the
		// loop.
		Puz_Handler.postDelayed(Puz_UpdateAll, Puz_Interval);  // ну и планируем запуск следующей итерации
	}	
	};

}
