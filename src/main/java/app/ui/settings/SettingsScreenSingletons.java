/*
 * Holds three cached composable lambdas for the settings screen, each built once in the static
 * block by wrapping a private content method with composableLambdaInstance under a fixed key. The
 * public getters return those cached objects, so every caller shares the same instance. Each
 * content method follows one pattern: ask the composer whether to run, bracket the work with trace
 * calls when tracing is on, and otherwise skip. The fields are only set once class initialization
 * finishes.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.DpKt;

import app.core.AppStrings;
import app.layout.Sizes;
import app.material.MaterialProgress;
import app.material.MaterialText;
import app.resources.StringResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Backing object for SettingsScreen lambdas.
 */
public final class SettingsScreenSingletons {
   public static final SettingsScreenSingletons INSTANCE = new SettingsScreenSingletons();
   private static Function2<Composer, Integer, Unit> iconComposable;
   private static Function2<Composer, Integer, Unit> emptyComposable;
   private static Function2<Composer, Integer, Unit> textComposable;

   private static final Unit iconContent(Composer composer, int changed) {
      // The low two bits of changed drive the skip test: with changed = 2 the first argument is
      // false, so the composer may skip; with changed = 0 it is true and the body runs.
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         // Trace start and end calls are each guarded by isTraceInProgress(), and traceEventStart
         // must always be matched by traceEventEnd. The key here matches the key given to
         // composableLambdaInstance for this lambda.
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(541806313, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$541806313.<anonymous> (SettingsScreen.kt:109)");
         }

         // Draws through CircularProgressIndicator, passing a Sizes.size modifier sized with 18 and
         // a second value of 2.
         MaterialProgress.circularProgressIndicator(Sizes.size(Modifier.Companion, DpKt.getDp(18)), 0L, DpKt.getDp(2), 0L, 0, 0.0F, composer, 390, 58);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         // When the composer declines to run, this call skips the group in place of the body.
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   /**
    * Renders nothing; it only runs the skip check and the trace bracket.
    */
   private static final Unit emptyContent(Composer composer, int changed) {
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1587248290, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$-1587248290.<anonymous> (SettingsScreen.kt:178)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   private static final Unit textContent(Composer composer, int changed) {
      if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-844431142, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$-844431142.<anonymous> (SettingsScreen.kt:176)");
         }

         // Resolves AppStrings.settingsText through the composer and passes it to Text. Every
         // other argument is null, zero or false, apart from the composer and the flag values.
         MaterialText.text(StringResources.stringResource(AppStrings.settingsText, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   public final Function2<Composer, Integer, Unit> getEmptyComposable() {
      return emptyComposable;
   }

   public final Function2<Composer, Integer, Unit> getTextComposable() {
      return textComposable;
   }

   public final Function2<Composer, Integer, Unit> getIconComposable() {
      return iconComposable;
   }

   static {
      // The raw Function2 cast lets the typed lambda pass through composableLambdaInstance and come
      // back with its generic types.
      iconComposable = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(541806313, false,
         (Function2<Composer, Integer, Unit>) (composer, changed) -> iconContent(composer, (int) changed)
      );
      emptyComposable = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1587248290, false,
         (Function2<Composer, Integer, Unit>) (composer, changed) -> {
            return emptyContent(composer, (int) changed);
         }
      );
      textComposable = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-844431142, false,
         (Function2<Composer, Integer, Unit>) (composer, changed) -> {
            return textContent(composer, (int) changed);
         }
      );
   }
}
