// Code formatter run by t3.utils.typescript.TypeScriptEngine.
// format(code, caret, printWidth) re-indents each line by its bracket depth (two spaces a level),
// drops trailing blanks, and returns {code, index} with the caret moved along with its text.
// Brackets inside strings, template literals and comments do not count. printWidth is accepted
// for the caller's interface; lines are never wrapped.
function format(code, caret, printWidth) {
    var lines = String(code).split('\n');
    var out = [];
    var depth = 0;
    var inBlockComment = false;
    var offset = 0;
    var outOffset = 0;
    var newCaret = -1;
    for (var i = 0; i < lines.length; i++) {
        var raw = lines[i];
        var cr = raw.length > 0 && raw.charAt(raw.length - 1) === '\r' ? '\r' : '';
        var line = cr ? raw.substring(0, raw.length - 1) : raw;
        var lead = line.length - line.replace(/^[ \t]+/, '').length;
        var content = inBlockComment ? line : line.trim();
        var closing = 0;
        if (!inBlockComment) {
            while (closing < content.length && '}])'.indexOf(content.charAt(closing)) >= 0) {
                closing++;
            }
        }
        var level = Math.max(0, depth - closing);
        var indent = (inBlockComment || content.length === 0) ? '' : new Array(level + 1).join('  ');
        var text = inBlockComment ? line.replace(/[ \t]+$/, '') : indent + content;
        if (newCaret < 0 && caret <= offset + raw.length) {
            var col = caret - offset;
            if (inBlockComment) {
                newCaret = outOffset + Math.min(col, text.length);
            } else if (col <= lead) {
                newCaret = outOffset + indent.length;
            } else {
                newCaret = outOffset + Math.min(indent.length + (col - lead), text.length);
            }
        }
        // Scan the line for brackets, skipping strings and comments
        var quote = null;
        for (var j = 0; j < line.length; j++) {
            var ch = line.charAt(j);
            var next = j + 1 < line.length ? line.charAt(j + 1) : '';
            if (inBlockComment) {
                if (ch === '*' && next === '/') { inBlockComment = false; j++; }
            } else if (quote) {
                if (ch === '\\') { j++; } else if (ch === quote) { quote = null; }
            } else if (ch === '/' && next === '/') {
                break;
            } else if (ch === '/' && next === '*') {
                inBlockComment = true; j++;
            } else if (ch === '"' || ch === "'" || ch === '`') {
                quote = ch;
            } else if ('{[('.indexOf(ch) >= 0) {
                depth++;
            } else if ('}])'.indexOf(ch) >= 0) {
                depth = Math.max(0, depth - 1);
            }
        }
        out.push(text + cr);
        offset += raw.length + 1;
        outOffset += text.length + cr.length + 1;
    }
    var result = out.join('\n');
    if (newCaret < 0) {
        newCaret = result.length;
    }
    return {code: result, index: Math.min(newCaret, result.length)};
}
