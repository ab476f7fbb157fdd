#!/usr/bin/env python3
"""Puts android:lStar back into the ColorStateListItem styleable of each generated R.java.

aapt links against Debian's framework-res, which predates android:lStar, so the attribute is dropped
from the AARs' resources before linking; androidx.core's code still reads
R.styleable.ColorStateListItem_android_lStar. The id is the framework's (android.R.attr.lStar), which
the SDK that Robolectric runs has; the array stays sorted, as obtainStyledAttributes needs."""
import pathlib, re, sys

LSTAR = 0x01010647
for path in pathlib.Path(sys.argv[1]).rglob('R.java'):
    text = path.read_text()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        continue
    old = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    new = sorted(old + [LSTAR])
    text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in new) + '\n        ' + text[m.end(2):]
    def shift(f):
        return '%s%d;' % (f.group(1), new.index(old[int(f.group(2))]))
    text = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, text)
    text = text.replace('public static final int ColorStateListItem_alpha',
                        'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha' % new.index(LSTAR), 1)
    path.write_text(text)
