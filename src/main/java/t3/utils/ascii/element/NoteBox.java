package t3.utils.ascii.element;

import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;
import t3.utils.explain.StageModel;
import t3.utils.explain.view.base.BaseStepNode;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Note;

/**
 * The framed box of one plan step in the ASCII plan: its title lines, centred.
 */
public class NoteBox extends BaseStepNode implements AsciiBuilder {
    private String[] lines = new String[0];

    public NoteBox(Area parent) {
        super(parent);
    }

    @Override
    public void setStage(StageModel stage) {
        super.setStage(stage);
        lines = stage.getTitle().split("\n");
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, line.length());
        }
        setWidth(width + 4);
        setHeight(lines.length + 2);
        long millis = stage.isDefault() ? stage.getDurationMillis() : -1;
        setNote(new Note(stage.getTitle(), millis >= 0
                ? String.format("This stage added %d millisecond(s) to query running time", millis)
                : stage.getTitle()));
    }

    @Override
    protected void draw(Canvas c) {
        AsciiCanvas canvas = (AsciiCanvas) c;
        int right = getWidth() - 1;
        int bottom = getHeight() - 1;
        canvas.putChar(0, 0, '┌');
        canvas.putChar(right, 0, '┐');
        canvas.putChar(0, bottom, '└');
        canvas.putChar(right, bottom, '┘');
        for (int x = 1; x < right; x++) {
            canvas.putChar(x, 0, '─');
            canvas.putChar(x, bottom, '─');
        }
        for (int y = 1; y < bottom; y++) {
            canvas.putChar(0, y, '│');
            canvas.putChar(right, y, '│');
        }
        for (int i = 0; i < lines.length; i++) {
            canvas.putText((getWidth() - lines[i].length()) / 2, 1 + i, lines[i]);
        }
    }
}
