/*
 * Defers one call to the static TextActivity.restoreProperties so that call can be queued as a
 * Runnable. The constructor captures eight references and run forwards them unchanged. The call
 * therefore acts on the same activity and views that existed when the runnable was built, not on
 * anything looked up later.
 */
package com.velradex.visiting.card.maker.activities;

import android.widget.EditText;
import android.widget.ProgressBar;

import com.velradex.visiting.card.maker.seek_bar.ColorPickerSeekBar;
import com.velradex.visiting.card.maker.seek_bar.DiscreteSeekBar;

/**
 * Runnable that holds a TextActivity, an EditText, two DiscreteSeekBars, two ColorPickerSeekBars
 * and two ProgressBars. It passes all of them, in constructor order, to
 * TextActivity.restoreProperties when run.
 */
public final class RestorePropertiesRunnable implements Runnable {
   private final TextActivity activity;
   private final EditText editText;
   private final DiscreteSeekBar shadowSeekBar;
   private final DiscreteSeekBar textSizeSeekBar;
   private final ColorPickerSeekBar textColorSeekBar;
   private final ColorPickerSeekBar shadowColorSeekBar;
   private final ProgressBar editTextProgressBar;
   private final ProgressBar textProgressBar;

   /**
    * Only stores the references; nothing is checked or read until run.
    */
   public RestorePropertiesRunnable(TextActivity activity, EditText editText, DiscreteSeekBar shadowSeekBar,
           DiscreteSeekBar textSizeSeekBar, ColorPickerSeekBar textColorSeekBar, ColorPickerSeekBar shadowColorSeekBar,
           ProgressBar editTextProgressBar, ProgressBar textProgressBar) {
      this.activity = activity;
      this.editText = editText;
      this.shadowSeekBar = shadowSeekBar;
      this.textSizeSeekBar = textSizeSeekBar;
      this.textColorSeekBar = textColorSeekBar;
      this.shadowColorSeekBar = shadowColorSeekBar;
      this.editTextProgressBar = editTextProgressBar;
      this.textProgressBar = textProgressBar;
   }

   @Override
   public final void run() {
      // Each call to run repeats the whole restore with the same captured arguments.
      TextActivity.restoreProperties(activity, editText, shadowSeekBar, textSizeSeekBar, textColorSeekBar,
              shadowColorSeekBar, editTextProgressBar, textProgressBar);
   }
}
