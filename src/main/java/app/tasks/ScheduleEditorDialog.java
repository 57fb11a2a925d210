package app.tasks;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import app.task.RecurringSchedule;
import app.task.ScheduleFrequency;
import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

/**
 * The schedule editor of a saved task: how often it runs (every some minutes or hours, daily,
 * weekly, monthly, or on chosen week days once or repeatedly within a daily window), from which
 * day and time, until which day and in which time zone. OK gives the task the schedule and saves
 * it.
 */
public class ScheduleEditorDialog extends Dialog {

    private static final String[] UNITS = {"Minute(s)", "Hour(s)"};
    private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final ScheduleFrequency[] FREQUENCIES = {ScheduleFrequency.EVERY, ScheduleFrequency.DAILY,
            ScheduleFrequency.WEEKLY, ScheduleFrequency.MONTHLY, ScheduleFrequency.CUSTOM};

    private final TaskHandle task;
    private ScheduleFrequency frequency = ScheduleFrequency.DAILY;
    private ZoneId zone = ZoneId.systemDefault();
    private RecurringSchedule schedule;

    Button okButton;
    /** The units of the repeat within a custom schedule's daily window. */
    Combo modeCombo;
    /** The units of an "every" schedule. */
    Combo typeCombo;

    private final Map<ScheduleFrequency, Button> frequencyButtons = new EnumMap<>(ScheduleFrequency.class);
    private Text everyText;
    private DateTime timePicker;
    private final List<Button> weekDays = new ArrayList<>();
    private DayOfMonthPicker monthDays;
    private Button onceButton;
    private DateTime onceTime;
    private Button repeatButton;
    private Text repeatText;
    private DateTime windowFrom;
    private DateTime windowTo;
    private DateTime startDate;
    private DateTime startTime;
    private Button endButton;
    private DateTime endDate;
    private Button localZone;
    private Button utcZone;
    private Label summary;

    public ScheduleEditorDialog(Shell parent, TaskHandle task) {
        super(parent);
        this.task = task;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Opens the schedule editor of the task.
     *
     * @return {@code true} if the task got the new schedule
     */
    public static boolean edit(Shell parent, TaskHandle task) {
        return new ScheduleEditorDialog(parent, task).open() == IDialogConstants.OK_ID;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Schedule " + task.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        label(area, "Repeat:");
        Composite modes = row(area, FREQUENCIES.length);
        for (ScheduleFrequency f : FREQUENCIES) {
            Button button = new Button(modes, SWT.RADIO);
            button.setText(f.getDisplayValue());
            button.addSelectionListener(new EnumSelectionListener(this, () -> frequency = f));
            frequencyButtons.put(f, button);
        }

        label(area, "Every:");
        Composite every = row(area, 2);
        everyText = new Text(every, SWT.BORDER);
        everyText.setLayoutData(new GridData(60, SWT.DEFAULT));
        typeCombo = new Combo(every, SWT.READ_ONLY);
        typeCombo.setItems(UNITS);
        everyText.addModifyListener(new TextModifyListener(this, everyText));
        typeCombo.addSelectionListener(new ComboTextValidationListener(this, typeCombo, everyText));

        label(area, "At:");
        timePicker = new DateTime(area, SWT.TIME | SWT.SHORT | SWT.BORDER);
        timePicker.addSelectionListener(new RefreshSelectionListener(this));

        label(area, "On week days:");
        Composite days = row(area, DAY_NAMES.length);
        for (String day : DAY_NAMES) {
            Button button = new Button(days, SWT.CHECK);
            button.setText(day);
            button.addSelectionListener(new RefreshLabelListener(this, null));
            weekDays.add(button);
        }

        label(area, "On days of the month:");
        monthDays = new DayOfMonthPicker(area, SWT.NONE, this::update);

        label(area, "Each chosen day:");
        Composite custom = row(area, 1);
        Composite once = row(custom, 2);
        onceButton = new Button(once, SWT.RADIO);
        onceButton.setText("Once at");
        onceTime = new DateTime(once, SWT.TIME | SWT.SHORT | SWT.BORDER);
        onceTime.addSelectionListener(new ReloadSelectionListener(this));
        Composite repeat = row(custom, 6);
        repeatButton = new Button(repeat, SWT.RADIO);
        repeatButton.setText("Every");
        repeatText = new Text(repeat, SWT.BORDER);
        repeatText.setLayoutData(new GridData(60, SWT.DEFAULT));
        modeCombo = new Combo(repeat, SWT.READ_ONLY);
        modeCombo.setItems(UNITS);
        new Label(repeat, SWT.NONE).setText("from");
        windowFrom = new DateTime(repeat, SWT.TIME | SWT.SHORT | SWT.BORDER);
        windowTo = new DateTime(repeat, SWT.TIME | SWT.SHORT | SWT.BORDER);
        windowFrom.addSelectionListener(new ReloadSelectionListener(this));
        windowTo.addSelectionListener(new ReloadSelectionListener(this));
        onceButton.addSelectionListener(new RunSelectionListener(this, () -> {
            repeatButton.setSelection(!onceButton.getSelection());
            updateControls();
        }));
        repeatButton.addSelectionListener(new ScheduleOptionListener(this, repeatButton, onceButton, onceTime, repeatText,
                modeCombo, windowFrom, windowTo, this::updateControls));
        repeatText.addModifyListener(new ModifyStateListener(this, repeatButton, repeatText, modeCombo));
        modeCombo.addSelectionListener(new HourFieldListener(this, modeCombo, repeatText, repeatButton));

        label(area, "Starts:");
        Composite start = row(area, 2);
        startDate = new DateTime(start, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        startTime = new DateTime(start, SWT.TIME | SWT.SHORT | SWT.BORDER);
        startDate.addSelectionListener(new RefreshSelectionListener(this));
        startTime.addSelectionListener(new RefreshSelectionListener(this));

        endButton = new Button(area, SWT.CHECK);
        endButton.setText("Ends:");
        endButton.addSelectionListener(new UpdateSelectionListener(this));
        endDate = new DateTime(area, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
        endDate.addSelectionListener(new ReloadSelectionListener(this));

        label(area, "Time zone:");
        Composite zones = row(area, 2);
        localZone = new Button(zones, SWT.RADIO);
        localZone.setText("Local (" + ZoneId.systemDefault().getId() + ")");
        localZone.addSelectionListener(new ActivateSelectionListener(this, () -> zone = ZoneId.systemDefault()));
        utcZone = new Button(zones, SWT.RADIO);
        utcZone.setText("UTC");
        utcZone.addSelectionListener(new ActivateSelectionListener(this, () -> zone = ZoneOffset.UTC));

        summary = new Label(area, SWT.WRAP);
        GridData summaryData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        summaryData.widthHint = 520;
        summary.setLayoutData(summaryData);

        load();
        return area;
    }

    private static void label(Composite parent, String text) {
        new Label(parent, SWT.NONE).setText(text);
    }

    private static Composite row(Composite parent, int columns) {
        Composite row = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        row.setLayout(layout);
        return row;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        update();
    }

    /**
     * Shows the task's schedule in the controls; a task without one starts as a daily schedule.
     */
    private void load() {
        typeCombo.select(0);
        modeCombo.select(0);
        onceButton.setSelection(true);
        if (task.getSchedule() instanceof RecurringSchedule) {
            RecurringSchedule current = (RecurringSchedule) task.getSchedule();
            frequency = current.getTaskTime();
            zone = current.getZone();
            String hour = current.getHour();
            String minute = current.getMinute();
            boolean hourStep = hour.startsWith("*/");
            boolean minuteStep = minute.startsWith("*/");
            if (hourStep || minuteStep) {
                String step = hourStep ? hour.substring(2) : minute.substring(2);
                everyText.setText(step);
                typeCombo.select(hourStep ? 1 : 0);
                repeatText.setText(step);
                modeCombo.select(hourStep ? 1 : 0);
            } else if (hour.matches("\\d+") && minute.matches("\\d+")) {
                timePicker.setTime(Integer.parseInt(hour), Integer.parseInt(minute), 0);
                onceTime.setTime(Integer.parseInt(hour), Integer.parseInt(minute), 0);
            }
            if (current.isCustomWindow()) {
                onceButton.setSelection(false);
                repeatButton.setSelection(true);
                setTime(windowFrom, current.getDailyStartTime());
                setTime(windowTo, current.getDailyEndTime());
            }
            List<String> dayList = Arrays.asList(current.getDaysOfWeek().getPattern().split(","));
            for (int i = 0; i < weekDays.size(); i++) {
                weekDays.get(i).setSelection(dayList.contains(String.valueOf(i + 1)));
            }
            List<String> monthList = Arrays.asList(current.getDaysOfMonth().getPattern().split(","));
            for (Object item : monthDays.getPatternItems()) {
                ((ToolItem) item).setSelection(monthList.contains(((ToolItem) item).getData("PatternKey")));
            }
            setDate(startDate, startTime, current.getStartsFrom());
            endButton.setSelection(current.getEndsAt() != null);
            setDate(endDate, null, current.getEndsAt());
        }
        if (!frequencyButtons.containsKey(frequency)) {
            frequency = ScheduleFrequency.DAILY;
        }
        frequencyButtons.get(frequency).setSelection(true);
        (ZoneOffset.UTC.equals(zone) ? utcZone : localZone).setSelection(true);
    }

    private static void setTime(DateTime picker, String time) {
        if (time != null && time.matches("\\d\\d:\\d\\d")) {
            picker.setTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)), 0);
        }
    }

    private static void setDate(DateTime date, DateTime time, ZonedDateTime value) {
        if (value != null) {
            date.setDate(value.getYear(), value.getMonthValue() - 1, value.getDayOfMonth());
            if (time != null) {
                time.setTime(value.getHour(), value.getMinute(), 0);
            }
        }
    }

    /**
     * Enables the controls that the chosen kind of schedule uses, builds the schedule from them,
     * shows it in words and enables OK only for a complete schedule.
     */
    void update() {
        if (UiThread.isDisposed(summary)) {
            return;
        }
        boolean custom = frequency == ScheduleFrequency.CUSTOM;
        boolean repeat = custom && repeatButton.getSelection();
        everyText.setEnabled(frequency == ScheduleFrequency.EVERY);
        typeCombo.setEnabled(frequency == ScheduleFrequency.EVERY);
        timePicker.setEnabled(frequency == ScheduleFrequency.DAILY || frequency == ScheduleFrequency.WEEKLY
                || frequency == ScheduleFrequency.MONTHLY);
        weekDays.forEach(b -> b.setEnabled(frequency == ScheduleFrequency.WEEKLY || custom));
        monthDays.setEnabled(frequency == ScheduleFrequency.MONTHLY);
        for (Control c : monthDays.getChildren()) {
            c.setEnabled(frequency == ScheduleFrequency.MONTHLY);
        }
        onceButton.setEnabled(custom);
        repeatButton.setEnabled(custom);
        onceTime.setEnabled(custom && !repeat);
        repeatText.setEnabled(repeat);
        modeCombo.setEnabled(repeat);
        windowFrom.setEnabled(repeat);
        windowTo.setEnabled(repeat);
        endDate.setEnabled(endButton.getSelection());

        schedule = buildSchedule();
        if (!UiThread.isDisposed(okButton)) {
            okButton.setEnabled(schedule != null && !schedule.describe().isEmpty() && schedule.isStartBeforeEnd());
        }
        updateLabel(summary);
    }

    /**
     * The same as {@link #update()}: the controls follow the chosen kind of schedule.
     */
    void updateControls() {
        update();
    }

    /**
     * Shows the schedule in words in the label; {@code null} stands for the editor's summary.
     */
    void updateLabel(Label label) {
        Label target = label == null ? summary : label;
        if (UiThread.isDisposed(target)) {
            return;
        }
        if (schedule == null || schedule.describe().isEmpty()) {
            target.setText("The schedule is not complete.");
        } else if (!schedule.isStartBeforeEnd()) {
            target.setText("The schedule must end after it starts.");
        } else {
            target.setText("The task will run " + schedule);
        }
        target.getParent().layout(true);
    }

    /**
     * @return The schedule that the controls describe, {@code null} while it is incomplete
     */
    private RecurringSchedule buildSchedule() {
        try {
            String daysOfMonth = "*";
            String daysOfWeek = "*";
            String hour = String.valueOf(timePicker.getHours());
            String minute = String.valueOf(timePicker.getMinutes());
            String dailyStart = null;
            String dailyEnd = null;
            switch (frequency) {
                case EVERY:
                    if (typeCombo.getSelectionIndex() == 1) {
                        hour = "*/" + step(everyText);
                        minute = "0";
                    } else {
                        hour = "*";
                        minute = "*/" + step(everyText);
                    }
                    break;
                case WEEKLY:
                    daysOfWeek = selectedWeekDays();
                    break;
                case MONTHLY:
                    daysOfMonth = ((List<?>) monthDays.getPatternItems()).stream().map(ToolItem.class::cast)
                            .filter(ToolItem::getSelection).map(i -> (String) i.getData("PatternKey"))
                            .collect(Collectors.joining(","));
                    break;
                case CUSTOM:
                    daysOfMonth = "";
                    daysOfWeek = selectedWeekDays();
                    if (repeatButton.getSelection()) {
                        if (modeCombo.getSelectionIndex() == 1) {
                            hour = "*/" + step(repeatText);
                            minute = "0";
                        } else {
                            hour = "*";
                            minute = "*/" + step(repeatText);
                        }
                        dailyStart = String.format("%02d:%02d", windowFrom.getHours(), windowFrom.getMinutes());
                        dailyEnd = String.format("%02d:%02d", windowTo.getHours(), windowTo.getMinutes());
                    } else {
                        hour = String.valueOf(onceTime.getHours());
                        minute = String.valueOf(onceTime.getMinutes());
                    }
                    break;
                default:
                    break;
            }
            if (daysOfMonth.isEmpty() && daysOfWeek.isEmpty()) {
                return null;
            }
            ZonedDateTime start = ZonedDateTime.of(startDate.getYear(), startDate.getMonth() + 1, startDate.getDay(),
                    startTime.getHours(), startTime.getMinutes(), 0, 0, zone);
            ZonedDateTime end = endButton.getSelection()
                    ? ZonedDateTime.of(endDate.getYear(), endDate.getMonth() + 1, endDate.getDay(), 23, 59, 0, 0, zone)
                    : null;
            return new RecurringSchedule(zone, frequency, daysOfMonth, daysOfWeek, hour, minute, start, end, dailyStart,
                    dailyEnd);
        } catch (IllegalArgumentException e) {
            // an empty or wrong step, or a day pattern that doesn't parse: not complete yet
            return null;
        }
    }

    private static int step(Text text) {
        int step = Integer.parseInt(text.getText().trim());
        if (step < 1) {
            throw new IllegalArgumentException("step below 1");
        }
        return step;
    }

    private String selectedWeekDays() {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < weekDays.size(); i++) {
            if (weekDays.get(i).getSelection()) {
                days.add(String.valueOf(i + 1));
            }
        }
        return String.join(",", days);
    }

    @Override
    protected void okPressed() {
        update();
        if (schedule == null) {
            return;
        }
        task.setSchedule(schedule);
        if (!TaskManager.getInstance().save(task)) {
            MessageDialogs.showError(getShell(), "Schedule " + task.getName(), "The task could not be saved.");
            return;
        }
        super.okPressed();
    }
}
