#!/usr/bin/env python3
# jetify.py IN.jar OUT.jar: what Android's Jetifier does to a library written for the
# support library: its support-library class names (in the class files' constant pools) become the
# AndroidX ones. arouter-compiler 1.5.2 sorts @Route fragments by the support Fragment's name and
# arouter-api 1.5.2 calls the support Fragment, ActivityCompat and ActivityOptionsCompat.
import sys, zipfile

NAMES = {'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
         'android/support/v4/app/ActivityCompat': 'androidx/core/app/ActivityCompat',
         'android/support/v4/app/ActivityOptionsCompat': 'androidx/core/app/ActivityOptionsCompat',
         'android/support/annotation/': 'androidx/annotation/'}
PAIRS = [(o.encode(), n.encode()) for o, n in NAMES.items()]
PAIRS += [(o.replace(b'/', b'.'), n.replace(b'/', b'.')) for o, n in PAIRS]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def jetify(data):
    count, i = int.from_bytes(data[8:10], 'big'), 10
    out, index = [data[:10]], 1
    while index < count:
        tag = data[i]
        if tag == 1:  # CONSTANT_Utf8: the names and descriptors
            end = i + 3 + int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:end]
            for old, new in PAIRS:
                text = text.replace(old, new)
            out.append(b'\x01' + len(text).to_bytes(2, 'big') + text)
            i = end
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)

with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as out:
    for item in src.infolist():
        data = src.read(item)
        out.writestr(item, jetify(data) if item.filename.endswith('.class') else data)
