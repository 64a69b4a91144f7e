/*
 * Holds three cached composable lambdas for the settings screen, each built once in the static
 * block by wrapping a private content method with n_2.b under a fixed key. The public getters
 * return those cached objects, so every caller shares the same instance. Each content method
 * follows one pattern: ask the composer whether to run, bracket the work with trace calls when
 * tracing is on, and otherwise skip. The fields are only set once class initialization finishes.
 */
package app.ui.settings;

import gg.p_2;

import h3.n_2;

import j5.i_2;

import o3.m_2;

import rf.k0_2;

import s4.f_2;

import w2.l8_2;
import w2.y4_2;

import x1.d3_2;

import app.core.AppStrings;

import z2.d0_2;
import z2.r_2;

/**
 * Backing object for SettingsScreen lambdas.
 */
public final class SettingsScreenSingletons {
   public static final SettingsScreenSingletons INSTANCE = new SettingsScreenSingletons();
   private static p_2<r_2, Integer, k0_2> iconComposable;
   private static p_2<r_2, Integer, k0_2> emptyComposable;
   private static p_2<r_2, Integer, k0_2> textComposable;

   private static final k0_2 iconContent(r_2 composer, int changed) {
      // The low two bits of changed drive the skip test: with changed = 2 the first argument is
      // false, so the composer may skip; with changed = 0 it is true and the body runs.
      if (composer.C((changed & 3) != 2, changed & 1)) {
         // Trace start and end calls are each guarded by d0_2.m(), and q must always be matched by
         // p. The key here matches the key given to n_2.b for this lambda.
         if (d0_2.m()) {
            d0_2.q(541806313, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$541806313.<anonymous> (SettingsScreen.kt:109)");
         }

         // Draws through y4_2.i, passing a d3_2.p modifier sized with 18 and a second value of 2.
         y4_2.i(d3_2.p(m_2.a_5, i_2.r(18)), 0L, i_2.r(2), 0L, 0, 0.0F, composer, 390, 58);
         if (d0_2.m()) {
            d0_2.p();
         }
      } else {
         // When the composer declines to run, this call skips the group in place of the body.
         composer.A();
      }

      return k0_2.a;
   }

   /**
    * Renders nothing; it only runs the skip check and the trace bracket.
    */
   private static final k0_2 emptyContent(r_2 composer, int changed) {
      if (composer.C((changed & 3) != 2, changed & 1)) {
         if (d0_2.m()) {
            d0_2.q(-1587248290, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$-1587248290.<anonymous> (SettingsScreen.kt:178)");
         }

         if (d0_2.m()) {
            d0_2.p();
         }
      } else {
         composer.A();
      }

      return k0_2.a;
   }

   private static final k0_2 textContent(r_2 composer, int changed) {
      if (composer.C((changed & 3) != 2, changed & 1)) {
         if (d0_2.m()) {
            d0_2.q(-844431142, changed, -1, "example.dev.meow.ui.screens.settings.ComposableSingletons$SettingsScreenKt.lambda$-844431142.<anonymous> (SettingsScreen.kt:176)");
         }

         // Resolves AppStrings.settingsText through the composer and passes it to l8_2.j. Every
         // other argument is null, zero or false, apart from the composer and the flag values.
         l8_2.j(f_2.b(AppStrings.settingsText, composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
         if (d0_2.m()) {
            d0_2.p();
         }
      } else {
         composer.A();
      }

      return k0_2.a;
   }

   public final p_2<r_2, Integer, k0_2> getEmptyComposable() {
      return emptyComposable;
   }

   public final p_2<r_2, Integer, k0_2> getTextComposable() {
      return textComposable;
   }

   public final p_2<r_2, Integer, k0_2> getIconComposable() {
      return iconComposable;
   }

   static {
      // The raw p_2 cast lets the typed lambda pass through n_2.b and come back with its generic
      // types.
      iconComposable = (p_2<r_2, Integer, k0_2>) (p_2) n_2.b(541806313, false,
         (p_2<r_2, Integer, k0_2>) (composer, changed) -> iconContent(composer, (int) changed)
      );
      emptyComposable = (p_2<r_2, Integer, k0_2>) (p_2) n_2.b(-1587248290, false,
         (p_2<r_2, Integer, k0_2>) (composer, changed) -> {
            return emptyContent(composer, (int) changed);
         }
      );
      textComposable = (p_2<r_2, Integer, k0_2>) (p_2) n_2.b(-844431142, false,
         (p_2<r_2, Integer, k0_2>) (composer, changed) -> {
            return textContent(composer, (int) changed);
         }
      );
   }
}
