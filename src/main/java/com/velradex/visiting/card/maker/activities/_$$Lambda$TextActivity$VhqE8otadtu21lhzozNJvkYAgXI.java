package com.velradex.visiting.card.maker.activities;

import android.widget.EditText;
import android.widget.ProgressBar;

import com.velradex.visiting.card.maker.seek_bar.ColorPickerSeekBar;
import com.velradex.visiting.card.maker.seek_bar.DiscreteSeekBar;

/**
 * Runnable that holds a TextActivity, an EditText, two DiscreteSeekBars, two ColorPickerSeekBars
 * and two ProgressBars. It passes all of them, in constructor order, to
 * TextActivity._lambda$VhqE8otadtu21lhzozNJvkYAgXI when run.
 */
public final class _$$Lambda$TextActivity$VhqE8otadtu21lhzozNJvkYAgXI implements Runnable {
   private final TextActivity f$0;
   private final EditText f$1;
   private final DiscreteSeekBar f$2;
   private final DiscreteSeekBar f$3;
   private final ColorPickerSeekBar f$4;
   private final ColorPickerSeekBar f$5;
   private final ProgressBar f$6;
   private final ProgressBar f$7;

   public _$$Lambda$TextActivity$VhqE8otadtu21lhzozNJvkYAgXI(TextActivity activity, EditText text, DiscreteSeekBar bar,
           DiscreteSeekBar bar1, ColorPickerSeekBar bar2, ColorPickerSeekBar bar3, ProgressBar bar4, ProgressBar bar5) {
      f$0 = activity;
      f$1 = text;
      f$2 = bar;
      f$3 = bar1;
      f$4 = bar2;
      f$5 = bar3;
      f$6 = bar4;
      f$7 = bar5;
   }

   @Override
   public final void run() {
      TextActivity._lambda$VhqE8otadtu21lhzozNJvkYAgXI(f$0, f$1, f$2, f$3, f$4, f$5, f$6, f$7);
   }
}
