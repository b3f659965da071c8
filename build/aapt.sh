#!/usr/bin/env bash
# Unpacks every AAR in target/aar into target/classes and links the app's resources with the
# AARs' resources through Debian's aapt into target/resources.ap_ and the R classes.
# Argument: the extra R packages (colon-separated) that the code imports besides the AARs'.
set -euo pipefail
extra="$1"
out=target/aar-unpacked
rm -rf target/generated-sources/r
mkdir -p target/classes target/generated-sources/r "$out" src/main/assets
res_args=()
pkgs="$extra"
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Folders for Android 11 and up name framework resources that Android 10's framework-res lacks.
    find "$dir" -maxdepth 2 -type d -path "$dir/res/*-v3[0-9]*" -prune -exec rm -rf {} +
    # Debian's aapt (Android 10) reads none of these three forms: rewrite them.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
      # aapt2 lets a layout name an id before the view that declares it; aapt wants @+id there.
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    # Nor aapt2's <macro>: inline each macro's value where @macro/name stands.
    if grep -rqs '<macro' "$dir/res"; then
      python3 - "$dir/res" <<'PY'
import os, re, sys
root = sys.argv[1]
macros = {}
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
pat = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
for f in files:
    text = open(f, encoding='utf-8').read()
    for m in pat.finditer(text):
        macros[m.group(1)] = m.group(2).strip()
for f in files:
    text = open(f, encoding='utf-8').read()
    new = pat.sub('', text)
    new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
PY
    fi
    if [ -f "$dir/classes.jar" ]; then
      # arouter-api names the support library's Fragment: jetified, as an AndroidX app's build does.
      [ "$name" = arouter-api ] && python3 build/jetify.py "$dir/classes.jar" "$dir/jetified.jar" && mv "$dir/jetified.jar" "$dir/classes.jar"
      (cd target/classes && unzip -qq -o "../../$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
      # kotlinc finds an AAR's top-level Kotlin functions (Compose's Row, Text, ...) through its module file.
      (cd target/classes && unzip -qq -o "../../$dir/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
    fi
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
# The test class path's AARs (Robolectric's androidx.test ones): classes only.
mkdir -p target/test-classes
for aar in target/aar-test/*.aar; do
  [ -f "target/aar/$(basename "$aar")" ] && continue
  tmp=$(mktemp -d)
  unzip -qq -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && (cd target/test-classes && unzip -qq -o "$tmp/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  rm -rf "$tmp"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$pkgs"
# The android:lStar attribute (Android 12) was dropped above, so its styleable index is missing from
# the R classes, which AndroidX still reads: it takes the index of the library's own lStar attribute.
find target/generated-sources/r -name R.java -print0 | xargs -0 -r sed -i -E \
  's/^( *public static final int )([A-Za-z]+)_lStar = ([0-9]+);/&\n\1\2_android_lStar = \3;/'
