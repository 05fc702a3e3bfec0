/*
 * Builds a panel with a filename pattern input and a list of named templates, and wires the Add,
 * Remove and Rename buttons and the list selection to the static handlers. Selecting a row copies
 * its text into the input. Add and Rename reject blank text and text that already matches a row
 * exactly, and show a localized toast instead. The templates are read and written as an ordered
 * set of strings, one row per entry, each held as the text of that row's first cell.
 */
package ru.syleno.audio.audioeditor.controls.workspaces

import android.text.InputFilter
import android.view.View
import android.widget.TextView
import app.audio.WorkspaceManager
import ui.controls.FilenameCharFilter
import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.Button
import ru.syleno.audio.audioeditor.controls.std.MyEditText
import ru.syleno.audio.audioeditor.controls.tools.DetailList

internal class FilenamePatternPanel(workspace: MultifileExportWorkspace) {

    companion object {

        @JvmStatic
        fun onTemplateSelected(panel: FilenamePatternPanel, list: DetailList, row: Int) {
            var selected: CharSequence = ""
            // A negative row clears the input instead of copying a template.
            if (row >= 0) {
                // Each row has a single TextView cell, and its text is the template.
                selected = (list.getFirstCell(row) as TextView).getText()
            }
            val input = panel.patternInput
            input.setText(selected)
            // Puts the cursor at the end of the copied text.
            input.setSelection(input.getText().length)
        }

        @JvmStatic
        fun onAddClicked(panel: FilenamePatternPanel) {
            val value = panel.patternInput.getText().toString()
            // Text made only of whitespace counts as blank and is rejected with a toast.
            if (value.isBlank() == true) {
                WorkspaceManager.showToast(panel.blankMessage, false)
                return
            }
            // The duplicate check is an exact, case-sensitive match against every row; a new row
            // is appended at the end and is not selected.
            if (panel.indexOfTemplate(value) < 0) {
                val tv = TextView(WorkspaceManager.getHostContext())
                tv.setTextSize(16.0f)
                tv.setTextScaleX(0.8f)
                // -1 is the ARGB value 0xFFFFFFFF, opaque white, the same as in setTemplates.
                tv.setTextColor(-1)
                tv.setText(value)
                val cells = arrayOf<TextView>(tv)
                panel.templateList.addRow(cells)
            } else {
                WorkspaceManager.showToast(panel.alreadyExistsMessage, false)
            }
        }

        @JvmStatic
        fun onRemoveClicked(panel: FilenamePatternPanel) {
            val list = panel.templateList
            val row = list.getSelectedIndex()
            // Does nothing when the list is empty or no valid row is selected.
            if (list.getRowCount() <= 0 || row < 0 || row >= list.getRowCount()) {
                return
            }
            list.removeRow(row)
            if (list.getRowCount() > 0) {
                // Whatever index the list reports after removal is clamped into the remaining
                // rows; e.g. an index of 2 with 2 rows left selects row 1.
                val nextRow = list.getSelectedIndex().coerceIn(0 until list.getRowCount())
                list.selectRow(nextRow)
            }
        }

        @JvmStatic
        fun onRenameClicked(panel: FilenamePatternPanel) {
            val value = panel.patternInput.getText().toString()
            if (value.isBlank()) {
                WorkspaceManager.showToast(panel.blankMessage, false)
                return
            }
            // If the new text equals any row, including the selected row's own text, it is
            // rejected with the duplicate toast rather than renamed.
            if (panel.indexOfTemplate(value) < 0) {
                val list = panel.templateList
                val row = list.getSelectedIndex()
                if (list.getRowCount() > 0 && row >= 0 && row < list.getRowCount()) {
                    (list.getFirstCell(row) as TextView).setText(value)
                }
            } else {
                WorkspaceManager.showToast(panel.alreadyExistsMessage, false)
            }
        }
    }

    private val rootView: View
    private val patternInput: MyEditText
    private val templateList: DetailList
    private val alreadyExistsMessage: String
    private val blankMessage: String

    init {
        val dm = WorkspaceManager.getHostContext().getResources().getDisplayMetrics()
        val density: Float = dm.density
        val manager: WorkspaceManager = WorkspaceManager.getInstance()
        val view: View = WorkspaceManager.inflateLayout(R.layout.filename_pattern_panel)
        rootView = view

        val label = view.findViewById<TextView>(R.id.tv_filename_pattern_label)!!
        label.setText(MultifileExportWorkspace.getLocalizer(workspace).getLocalizedText(workspace, "dlg_patterns_current"))

        val input = rootView.findViewById<MyEditText>(R.id.et_filename_pattern)!!
        val filter = FilenameCharFilter()
        // Input passes FilenameCharFilter first, then the 300-character limit.
        val lengthFilter = InputFilter.LengthFilter(300)
        input.setFilters(arrayOf<InputFilter>(filter, lengthFilter))
        patternInput = input

        alreadyExistsMessage = MultifileExportWorkspace.getLocalizer(workspace).getLocalizedString(workspace, "filenames_toast_template_already_exists")
        blankMessage = MultifileExportWorkspace.getLocalizer(workspace).getLocalizedString(workspace, "filenames_toast_template_is_blank")

        val hint = rootView.findViewById<TextView>(R.id.tv_filename_pattern_select)!!
        hint.setText(MultifileExportWorkspace.getLocalizer(workspace).getLocalizedText(workspace, "dlg_patterns_select_descr"))

        val list = rootView.findViewById<DetailList>(R.id.filename_patterns_list)!!
        list.addHeader(MultifileExportWorkspace.getLocalizer(workspace).getLocalizedString(workspace, "filenames_dl_templates"))
        list.setColumnStretch(0)
        // Row selection goes through onTemplateSelected, which replaces the input text with the
        // chosen template.
        list.setSelectionListener { row ->
            onTemplateSelected(this, list, row)
        }
        templateList = list

        val addBtn = rootView.findViewById<Button>(R.id.btn_add_filename_template)!!
        addBtn.setLayoutType(1)
        addBtn.setIconResource(R.drawable.plus_circle)
        addBtn.setOnClickListener({ onAddClicked(this) })

        val removeBtn = rootView.findViewById<Button>(R.id.btn_remove_filename_template)!!
        removeBtn.setLayoutType(1)
        removeBtn.setIconResource(R.drawable.minus_circle)
        removeBtn.setOnClickListener({ onRemoveClicked(this) })

        val renameBtn = rootView.findViewById<Button>(R.id.btn_rename_filename_template)!!
        renameBtn.setLayoutType(1)
        renameBtn.setIconResource(R.drawable.edit)
        renameBtn.setOnClickListener({ onRenameClicked(this) })
    }

    fun getPattern(): String {
        return patternInput.getText().toString()
    }

    /**
     * Linear search by exact text over the first cells; returns -1 when no row matches.
     */
    private fun indexOfTemplate(value: String): Int {
        val list = templateList
        val count = list.getRowCount()
        for (i in 0..<count) {
            val cell = list.getFirstCell(i) as TextView
            val text = cell.getText().toString()
            if (text == value) {
                return i
            }
        }
        return -1
    }

    /**
     * The set keeps row order and keeps only one copy of any repeated text.
     */
    fun getTemplates(): LinkedHashSet<String> {
        val result = LinkedHashSet<String>()
        val list = templateList
        val count = list.getRowCount()
        for (i in 0..<count) {
            val cell = list.getFirstCell(i) as TextView
            result.add(cell.getText().toString())
        }
        return result
    }

    fun getView(): View {
        return rootView
    }

    /**
     * The input is always set; a row is selected only when its text equals the value, otherwise
     * the current selection is left unchanged.
     */
    fun setPattern(value: String) {
        patternInput.setText(value)
        val index = indexOfTemplate(value)
        if (index >= 0) {
            templateList.selectRow(index)
        }
    }

    fun setTemplates(templates: LinkedHashSet<String>) {
        val list = templateList
        // Existing rows are dropped first, so the list holds exactly the given templates in their
        // iteration order.
        list.clearRows()
        for (entry in templates) {
            val tv = TextView(WorkspaceManager.getHostContext())
            tv.setTextSize(16.0f)
            tv.setTextScaleX(0.8f)
            tv.setTextColor(-1)
            tv.setText(entry)
            val cells = arrayOf<TextView>(tv)
            list.addRow(cells)
        }
    }
}
