#!/usr/bin/env python3
# jetify.py IN.jar OUT.jar: what Android's Jetifier does to an annotation processor written for the
# support library: the name android.support.v4.app.Fragment in its class files becomes
# androidx.fragment.app.Fragment (arouter-compiler 1.5.2 sorts @Route fragments by that name).
import sys, zipfile

OLD, NEW = b'android.support.v4.app.Fragment', b'androidx.fragment.app.Fragment'

def utf8(name):  # a CONSTANT_Utf8 entry of the class file's constant pool
    return b'\x01' + len(name).to_bytes(2, 'big') + name

with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w', zipfile.ZIP_DEFLATED) as out:
    for item in src.infolist():
        data = src.read(item)
        if item.filename.endswith('.class'):
            data = data.replace(utf8(OLD), utf8(NEW))
        out.writestr(item, data)
