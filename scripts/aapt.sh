#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# gathers the assets (with the CodeMirror files of the webjar), and runs Debian's aapt to make R
# and the resource package that Robolectric loads. Argument: the CodeMirror webjar version.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/assets/codemirror"

res=() packages=()
for kind in main test; do
    out="$t/classes"; [ "$kind" = test ] && out="$t/test-classes"
    for aar in "$t/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar/x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        [ "$kind" = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done

cp -r src/main/assets/. "$t/assets/"
cm="$t/webjar/META-INF/resources/webjars/codemirror/$1"
cp "$cm/lib/codemirror.js" "$cm/lib/codemirror.css" "$cm/mode/javascript/javascript.js" "$t/assets/codemirror/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
