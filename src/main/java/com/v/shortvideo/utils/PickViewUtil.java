/*
 * Builds picker dialogs from plain NumberPicker and TimePickerDialog widgets and reports the
 * choice through one of three callback interfaces. The region dialog parses province.json on each
 * call and keeps its three columns in step: changing the province refills the city and area
 * columns, changing the city refills the area column, and every refill goes back to the first
 * entry. The listener fires only from the confirm button, so cancelling or dismissing reports
 * nothing.
 */
package com.v.shortvideo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picker dialogs: region (province, city, area from assets/province.json), time of day, and year
 * with month.
 */
public class PickViewUtil {

    public interface OnSelectListener {
        void onSelect(String province, String city, String area);
    }

    public interface OnSelectTimeListener {
        void onSelect(String time);
    }

    public interface OnSelectDateListener {
        void onSelect(int year, int month);
    }

    public void showPickerView(Activity activity, OnSelectListener listener) {
        // showCustomPickView shows the same three-column dialog and differs only in taking any
        // Context.
        showAreaPicker(activity, 3, listener);
    }

    public void showCustomPickView(Context context, OnSelectListener listener) {
        showAreaPicker(context, 3, listener);
    }

    /**
     * Province and city only; the area passed on is null.
     */
    public void show2ItemsPickerView(Activity activity, OnSelectListener listener) {
        showAreaPicker(activity, 2, listener);
    }

    /**
     * Picks a time of day as "HH:mm", starting from current when it has that form.
     */
    public void showTimePickView(String title, Activity activity, String current, OnSelectTimeListener listener) {
        int hour = 9;
        int minute = 0;
        // Null, or anything not shaped as H:MM or HH:MM, keeps the default 09:00; for example
        // "7:30" gives hour 7 and minute 30.
        if (current != null && current.matches("\\d{1,2}:\\d{2}")) {
            String[] parts = current.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        }
        TimePickerDialog dialog = new TimePickerDialog(activity, (view, h, m) ->
                listener.onSelect(String.format(Locale.US, "%02d:%02d", h, m)), hour, minute, true);
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Picks a year and a month; month0 counts from 0, the month passed on counts from 1.
     */
    public void showDatePickView(Context context, int year, int month0, OnSelectDateListener listener) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        NumberPicker years = new NumberPicker(context);
        // The range runs from ten years before the earlier of year and this year up to the later
        // of the two, so the given year is always inside it; with this year Y and year Y+3 the
        // range is Y-10 to Y+3.
        years.setMinValue(Math.min(year, thisYear) - 10);
        years.setMaxValue(Math.max(year, thisYear));
        years.setValue(year);
        NumberPicker months = new NumberPicker(context);
        months.setMinValue(1);
        months.setMaxValue(12);
        // Shifts the 0-based month onto the 1 to 12 range the picker shows.
        months.setValue(month0 + 1);
        new AlertDialog.Builder(context)
                .setView(row(context, years, months))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> listener.onSelect(years.getValue(), months.getValue()))
                .show();
    }

    private void showAreaPicker(Context context, int levels, OnSelectListener listener) {
        JSONArray provinces;
        try {
            // If the text is not a JSON array, the dialog is never shown and the listener is never
            // called.
            provinces = new JSONArray(GetJsonDataUtil.INSTANCE.getJson(context, "province.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        NumberPicker province = new NumberPicker(context);
        NumberPicker city = new NumberPicker(context);
        NumberPicker area = new NumberPicker(context);
        setValues(province, names(provinces));
        // The lambda gets the picker, the old value and the new value, so n is the chosen province
        // index. The area column is refilled from that province's first city because the city
        // column has just been reset to index 0.
        province.setOnValueChangedListener((p, o, n) -> {
            setValues(city, names(cities(provinces, n)));
            setValues(area, areas(cities(provinces, n), 0));
        });
        // The city index n is looked up inside the province shown now, so the area list always
        // matches the two columns beside it.
        city.setOnValueChangedListener((p, o, n) ->
                setValues(area, areas(cities(provinces, province.getValue()), n)));
        // Fills the columns for the first province and its first city before the dialog shows;
        // otherwise they would stay empty until the first scroll.
        setValues(city, names(cities(provinces, 0)));
        setValues(area, areas(cities(provinces, 0), 0));
        // With two levels the area picker is still built and kept filled, but it is never added to
        // the layout.
        LinearLayout layout = levels == 3 ? row(context, province, city, area) : row(context, province, city);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, w) -> listener.onSelect(
                        shown(province), shown(city), levels == 3 ? shown(area) : null))
                .show();
    }

    private static LinearLayout row(Context context, NumberPicker... pickers) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker picker : pickers) {
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return layout;
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // Displayed values are cleared before the range changes, because a range wider than the
        // old array would otherwise index past the array's end while the picker redraws.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.length - 1, 0));
        // An empty list still gets one blank entry so that the range 0..0 has something to show;
        // confirming then passes an empty string for that column.
        picker.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
        picker.setValue(0);
    }

    private static String shown(NumberPicker picker) {
        // Returns the label at the current index, which is the blank entry from setValues when the
        // list was empty.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private static JSONArray cities(JSONArray provinces, int index) {
        JSONObject province = provinces.optJSONObject(index);
        // An index past the end gives an empty array, which names turns into an empty column.
        return province == null ? new JSONArray() : province.optJSONArray("city");
    }

    private static String[] names(JSONArray items) {
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) {
            // Each item is read as an object with a "name" field, and optString turns a missing
            // name into an empty string.
            names[i] = items.optJSONObject(i).optString("name");
        }
        return names;
    }

    private static String[] areas(JSONArray cities, int index) {
        JSONObject city = cities.optJSONObject(index);
        // Areas are plain strings in the city's "area" array, unlike provinces and cities, which
        // are objects that carry a name.
        JSONArray areas = city == null ? new JSONArray() : city.optJSONArray("area");
        String[] names = new String[areas.length()];
        for (int i = 0; i < names.length; i++) {
            // optString turns a non-string entry into its text form and a missing entry into an
            // empty string.
            names[i] = areas.optString(i);
        }
        return names;
    }
}
