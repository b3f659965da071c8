#!/usr/bin/env python3
# jetify.py IN.jar OUT.jar: what Android's Jetifier does to an annotation processor written for the
# support library: the name android.support.v4.app.Fragment in its class files becomes
# androidx.fragment.app.Fragment (arouter-compiler 1.5.2 sorts @Route fragments by that name; arouter-api
# 1.5.2 hands a route's arguments to a fragment of that class).
import sys, zipfile

NAMES = [(b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment'),
         (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment')]

def utf8(name):  # a CONSTANT_Utf8 entry of the class file's constant pool
    return b'\x01' + len(name).to_bytes(2, 'big') + name

with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as out:
    for item in src.infolist():
        data = src.read(item)
        if item.filename.endswith('.class'):
            for old, new in NAMES:
                data = data.replace(utf8(old), utf8(new))
        out.writestr(item, data)
