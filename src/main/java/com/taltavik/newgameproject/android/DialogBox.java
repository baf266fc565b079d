/*
 * A dialog whose buttons all share this click listener. A click is matched to a button index,
 * which is reported together with callbackId and options to the game instance's onDialogResult.
 * The dialog is then dismissed after a short delay.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.taltavik.platform.GameGDX;

public class DialogBox extends Dialog implements View.OnClickListener
{
	public Button[] buttons;
	public int callbackId;
	public String options[];
	public Animation clickAnimation;

	protected DialogBox()
	{
		super(null);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// The position in buttons is the choice reported back; clicks on views whose id matches no
		// button are ignored.
		for (int i = 0; i < buttons.length; i++)
		{
			if (id == buttons[i].getId())
			{
				v.startAnimation(clickAnimation);
				GameGDX.instance.onDialogResult(callbackId, i, options);
				// dismiss shortly after, so the click animation can start
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// Waits 100 ms on a background thread before dismissing. An
							// interruption skips the rest of the wait.
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
						dismiss();
					}
				}).start();

				break;
			}
		}
	}
}
