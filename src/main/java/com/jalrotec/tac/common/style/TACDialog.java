package com.jalrotec.tac.common.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotec.tac.R;
import com.jalrotec.tac.model.UiSettings;
import com.jalrotec.tac.utils.StringUtils;
import com.jalrotec.tac.utils.ViewUtils;

public class TACDialog {
    /**
     * Applied as the background of every view passed to getDialog.
     */
    private static int DIALOG_COLOR = Color.WHITE;

	/**
	 * Wraps the view in an AlertDialog that is not cancelable, so the back key does not close it.
	 */
	public static AlertDialog getDialog(Activity context, View dialogView) {
		dialogView.setBackgroundColor(DIALOG_COLOR);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Update TextViews color in dialog
	 *
	 * @param views
	 */
	public static void updateTextViews(TextView... views) {
		// Sets a fixed black colour, whatever the settings.
		for (TextView view : views) {
			view.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Update button text in dialog
	 *
	 * @param context
	 * @param buttons
	 */
	public static void updateButtons(UiSettings settings, Context context, Button... buttons) {
		// Replaces each label with its uppercase form. It must run after the labels are set, which
		// is why show() calls it after setText.
		for (Button button : buttons) {
			button.setText(StringUtils.toUpperCase(button.getText().toString()));
		}
	}

	public static void showDialog(Activity context, int resId) {
		showDialog(context, context.getString(resId));
	}

	public static void showDialog(Activity context, String title) {
		showDialog(context, title, null, null);
	}

	public static void showDialog(Activity context, String title, String description) {
		showDialog(context, title, description, null);
	}

	@SuppressWarnings("WeakerAccess")
	public static void showDialog(final Activity context, String title, String description, final Runnable yesRunnable) {
		showDialog(context, title, description, yesRunnable, false);
	}

	public static void showDialog(Activity context, String title, Runnable yesRunnable, boolean hasNoButton) {
		showDialog(context, title, null, yesRunnable, hasNoButton);
	}

	public static void showDialog(Activity context, String title, String description, Runnable yesRunnable, boolean hasNoButton) {
		// Fills the button labels with the OK and Cancel string resources.
		showDialog(context, title, description, yesRunnable, hasNoButton, context.getString(R.string.ok), context.getString(R.string.cancel));
	}

	public static void showDialog(Activity context, String title, String description, final Runnable yesRunnable, boolean hasNoButton, String yesText, String noText) {
		showDialog(context, title, description, yesRunnable, hasNoButton, yesText, noText, null);
	}

	/**
	 * Every shorter overload ends here. noRunnable is never set on this path, so the No button
	 * only dismisses the dialog.
	 */
	public static void showDialog(Activity context, String title, String description, final Runnable yesRunnable, boolean hasNoButton, String yesText, String noText, UiSettings settings) {
		new TACDialog.Builder(context).setSettings(settings)
			.setYesText(yesText)
			.setNoText(noText)
			.setTitle(title)
			.setDescription(description)
			.setYesRunnable(new Runnable() {
				@Override
				@SuppressWarnings("SimplifiableIfStatement")
				public void run() {
					// With no callback, Yes only closes the dialog.
					if (yesRunnable == null) {
						return;
					}
					yesRunnable.run();
				}
			})
			.setHasNoButton(hasNoButton)
			.show();
	}

	/**
	 * Show dialog with a cancel button
	 *
	 * @param context
	 * @param title
	 * @param yesRunnable
	 */
	@SuppressWarnings("unused")
	public static void showDialog(Activity context, String title, final Runnable yesRunnable) {
		// Unlike showDialog(context, title), this overload passes true, so the dialog gets a
		// Cancel button.
		showDialog(context, title, yesRunnable, true);
	}

	public static class Builder {
		private Runnable yesRunnable;
		private Runnable noRunnable;
		private String title;
		private String description;
		private UiSettings uiSettings;
		/**
		 * Defaults to true, but each static showDialog sets it explicitly.
		 */
		private boolean hasNoButton = true;
		private String yesText;
		private String noText;
		/**
		 * The activity is used to create the dialog. Its application context is used only to
		 * inflate the layout and for updateButtons.
		 */
		private Activity holdActivity;

		/**
		 * Loads the default labels here, so a Builder used without setYesText or setNoText still
		 * labels both buttons.
		 */
		public Builder(final Activity context) {
			holdActivity = context;
			yesText = context.getString(R.string.ok);
			noText = context.getString(R.string.cancel);
		}

		public Builder setSettings(UiSettings uiSettings) {
			this.uiSettings = uiSettings;
			return this;
		}

		public Builder setYesRunnable(Runnable yesRunnable) {
			this.yesRunnable = yesRunnable;
			return this;
		}

		@SuppressWarnings("unused")
		public Builder setNoRunnable(Runnable noRunnable) {
			this.noRunnable = noRunnable;
			return this;
		}

		public Builder setYesText(String yesText) {
			this.yesText = yesText;
			return this;
		}

		public Builder setNoText(String noText) {
			this.noText = noText;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setHasNoButton(boolean hasNoButton) {
			this.hasNoButton = hasNoButton;
			return this;
		}

		/**
		 * Inflates the custom layout, fills in and hides parts depending on which fields are null,
		 * wires the buttons, applies styling, and finally shows the dialog.
		 */
		public void show() {
			final Context applicationContext = holdActivity.getApplicationContext();
			View view = ViewUtils.loadLayout(applicationContext, R.layout.tac_custom_dialog);

			final android.app.AlertDialog dialog = TACDialog.getDialog(holdActivity, view);
			dialog.setCancelable(false);
			Button yesButton = view.findViewById(R.id.yes_button);
			final Button noButton = view.findViewById(R.id.no_button);
			// A null yesText keeps the label defined in the layout.
			if (yesText != null) {
				yesButton.setText(yesText);
			}
			final TextView titleView = view.findViewById(R.id.title_view);
			ImageView separateLine = view.findViewById(R.id.separate_line);
			// With no title, the separator line is hidden along with the title view.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
				separateLine.setVisibility(View.GONE);
			}
			final TextView descriptionView = view.findViewById(R.id.description_view);
			// The description view is set visible only when there is text. With no description,
			// the separator line is hidden as well, looked up again with a null check.
			if (description != null) {
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			} else {
				separateLine = view.findViewById(R.id.separate_line);
				if (separateLine != null) {
					separateLine.setVisibility(View.GONE);
				}
			}
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before dismiss(), so an exception in the callback leaves
					// the dialog open.
					if (yesRunnable != null) {
						yesRunnable.run();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// When hasNoButton is false, the No button gets no listener and keeps whatever
			// visibility the layout gives it.
			if (hasNoButton) {
				if (noText != null) {
					noButton.setText(noText);
				}
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (noRunnable != null) {
							noRunnable.run();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				noButton.setVisibility(View.VISIBLE);
			}
			// Labels are uppercased only when settings are given (for example "ok" becomes "OK").
			// Every static overload except the eight-argument one passes null, so their labels
			// keep the case of the resources.
			if (uiSettings != null) {
				updateButtons(uiSettings, applicationContext, yesButton, noButton);
			}
			// Text colour is applied whether or not settings are present.
			updateTextViews(titleView, descriptionView);
			dialog.show();
		}
	}

	@SuppressWarnings("unused")
	public static void showWarningDialog(Activity activity, int resId) {
		showDialog(activity, activity.getString(resId));
	}

	@SuppressWarnings({"unused", "WeakerAccess"})
	public static void showWarningDialog(Activity activity, String message) {
		showDialog(activity, message);
	}

}
