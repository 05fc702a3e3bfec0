/*
 * Builds an about screen for the workspace host. It has a scrollable text body and a footer grid.
 * The body combines the localized app name, the localized about message and a list of links parsed
 * from a newline- and semicolon-separated table. The footer holds a coloured, tappable year label
 * and the installed version. The views, the toolbar and the localized-string table are each
 * created on first request and then reused. The localizer comes from the host in the constructor,
 * and both view getters read labels from it with the same keys that getDefaultLocalizedStrings
 * registers.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.WorkspaceManager;
import app.help.ContentInfo;
import app.help.FormatUtils;
import app.help.ScreenContent;
import app.pkg.DivUtils;
import editor.ui.Toolbar;
import ru.syleno.audio.audioeditor.R;
import strings.StringDecoder;

public final class AboutScreen implements ScreenContent, LocalizedModule {
    private WorkspaceManager host;

    private Toolbar controller;

    //контент
    private ScrollView scrollView;
    private TextView contentView;

    private GridLayout footerLayout;
    private LocalizationManager localizer;

    /**
     * Each line of this text becomes one ContentInfo. Every line needs at least five
     * semicolon-separated fields, or the parsing loop in getContentView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String links = StringDecoder.ds(new byte[]{});
    private final String aboutKey = StringDecoder.ds(new byte[]{});
    private final String versionKey = StringDecoder.ds(new byte[]{});

    public AboutScreen(WorkspaceManager host){
        this.host = host;
        this.localizer = host.getLocalizer();
    }
    @Override
    public void refresh(){
        // Refresh does not rebuild the cached views; it only delegates to FormatUtils.apply.
        FormatUtils.apply();
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        // The table is built once and cached in localizedStrings, so later calls return the same
        // map. The outer map keys LocalizationManager.messageKey to an inner map from message key
        // to default text.
        if (localizedStrings == null){
            localizedStrings = new HashMap();

            //messages
            {
                HashMap map = new HashMap();
                map.put(aboutKey,StringDecoder.ds(new byte[]{}));
                map.put(versionKey,StringDecoder.ds(new byte[]{}));

                localizedStrings.put(LocalizationManager.messageKey, map);
            }
        }
        return localizedStrings;
    }
    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }
    private HashMap localizedStrings;

    @Override
    public Toolbar getPresenter() {
        // The toolbar is created on first call with its default button added; every later call
        // returns that same instance.
        if (controller == null) {
            controller = new Toolbar(host);
            controller.addDefaultButton();
        }
        return controller;
    }

    @Override
    public View getContentView() {
        // The whole tree is built only on the first call. Later calls return the cached ScrollView
        // with the text computed then, so link or language changes are not picked up by this
        // instance.
        if (scrollView == null) {
            Context context = WorkspaceManager.getHostContext();
            scrollView = new ScrollView(context);

            //текст
            float dpi = context.getResources().getDisplayMetrics().density;
            contentView = new TextView(context);
            scrollView.addView(contentView, ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
            // The padding is 8dp converted by display density and truncated by the int cast. For
            // example, a density of 2.0 gives 16 px on each side, and a density of 1.5 gives 12
            // px.
            contentView.setPadding((int) (8 * dpi), (int) (8 * dpi), (int) (8 * dpi), (int) (8 * dpi));
            contentView.setTextSize(18);

            String [] lines = links.split("\n");

            //конструктор ссылок
            ArrayList<ContentInfo> contentAssets = new ArrayList<>(lines.length);
            for (String line : lines) {
                String [] params = line.split(";");
                // The first five fields of a line are passed to ContentInfo in their order; any
                // extra fields are ignored.
                contentAssets.add(new ContentInfo(params[0],params[1],params[2],params[3],params[4]));
            }
            //итоговый текст
            String localizedText = WorkspaceManager.getHostContext().getResources().getString(R.string.app_name);
            // AnalysisTask combines the app name, the localized about text and the parsed links.
            // Its buildReport result becomes the body text, and the LinkMovementMethod set
            // afterwards lets any URL spans in it respond to taps.
            AnalysisTask contentBuilder = new AnalysisTask(localizedText,localizer.getMessageLabel(this,aboutKey),contentAssets);
            contentView.setText(contentBuilder.buildReport());
            //активные ссылки
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return scrollView;
    }

    @Override
    public View getEmptyView() {
        // The footer is inflated from the layout resource only once; its year label and version
        // text are fixed at that moment.
        if (footerLayout == null) {
            //данные
            int color = DivUtils.getColorCompat(WorkspaceManager.getHostContext().getResources(), R.color.colorLink);
            float dpi = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;
            footerLayout = (GridLayout) WorkspaceManager.inflateLayout(R.layout.about_fragment_item);

            TextView versionTextView = footerLayout.findViewById(R.id.about_versionTextView);
            TextView emptyTextView =  footerLayout.findViewById(R.id.about_emptyTextView);
            // The current year is read when the footer is built and appended to the label text.
            // With a four-digit year, the label grows by four characters.
            String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
            SpannableString applyButtonLabel = new SpannableString(StringDecoder.ds(new byte[]{}) + year);
            // Both spans cover characters 2 through 17 (end index 18 is exclusive), so the label
            // must be at least 18 characters long or setSpan throws. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            applyButtonLabel.setSpan(new URLSpan(StringDecoder.ds(new byte[]{})), 2, 18, 33);
            applyButtonLabel.setSpan(new ForegroundColorSpan(color), 2, 18, 33);
            emptyTextView.setText(applyButtonLabel);
            emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            //версия
            try {
                // Looks up this app's own package to read versionName. If NameNotFoundException
                // occurs, the stack trace is printed and the version view keeps its layout text.
                PackageInfo packageInfo = WorkspaceManager.getHostContext().getPackageManager().getPackageInfo(WorkspaceManager.getHostContext().getPackageName(), 0);
                versionTextView.setText((localizer.getMessageLabel(this,versionKey) + " " + packageInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
         }
        return footerLayout;
    }


}
