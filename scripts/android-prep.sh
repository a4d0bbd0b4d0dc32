#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
# relocates the synthetic-views compiler plugin to the unshaded compiler, unpacks the AARs that
# dependency:copy-dependencies put in target/aars and target/test-aars (jetifying the ones built
# against the old support library),
# copies src/main/java less the leave-out list into target/src-main, and runs Debian's aapt for
# R.java (app and libraries) and the resource apk that Robolectric loads (app resources, the
# stand-ins' stubs/res, the AARs' resources).
# Usage: android-prep.sh <basedir> <framework-res.apk> <leave-out list>
set -euo pipefail
base=$1; framework=$2; leave_out=${3:-}
t=$base/target
# The AARs are unpacked again only when their set changed.
stamp=$(ls -l "$t/aars" "$t/test-aars" | md5sum)
fresh=false
if [ "$(cat "$t/aar.stamp" 2>/dev/null)" != "$stamp" ]; then
    fresh=true
    rm -rf "$t/aar" "$t/aar-classes" "$t/test-aar-classes"
fi
rm -rf "$t/src-main" "$t/r-new" "$t/r-txt"
mkdir -p "$t/tmp" "$t/aar" "$t/aar-classes" "$t/test-aar-classes" "$t/classes" "$t/generated-sources/r" "$t/r-new" "$t/r-txt"

jarjar() { java -cp "$t/plugins/*" org.pantsbuild.jarjar.Main process "$@"; }
[ -f "$t/plugins/android-extensions-relocated.jar" ] ||
    jarjar "$base/scripts/jarjar.rules" "$t/plugins/android-extensions.jar" "$t/plugins/android-extensions-relocated.jar"

unpack() { # <aar> <classes folder>
    local name dir jar
    name=$(basename "$1" .aar); dir=$t/aar/$name
    mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    if [[ $name == refresh-* ]]; then
        jarjar "$base/scripts/jetifier.rules" "$dir/classes.jar" "$dir/classes-jetified.jar"
        mv "$dir/classes-jetified.jar" "$dir/classes.jar"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
if $fresh; then
    for aar in "$t"/aars/*.aar; do unpack "$aar" "$t/aar-classes"; done
    for aar in "$t"/test-aars/*.aar; do
        [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" "$t/test-aar-classes"
    done
fi
[ -f "$t/classes/androidx/core/R.class" ] || cp -r "$t/aar-classes/." "$t/classes/"

# aapt v1 rejects format= on android: attrs inside declare-styleable, and <id> tags.
res_args=(); packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] || continue
    $fresh && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' \
        -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.lj.fjw$' | paste -sd: -)

cp -rp "$base/src/main/java" "$t/src-main"
for f in $leave_out; do rm -f "$t/src-main/$f"; done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
stub_res=(); [ -d "$base/stubs/res" ] && stub_res=(-S "$base/stubs/res")
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${stub_res[@]}" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$t/r-new" --output-text-symbols "$t/r-txt" -F "$t/fjw.ap_"
# Unchanged R files keep their time, so javac needn't compile them again.
(cd "$t/r-new" && find . -name R.java) | while read -r f; do
    cmp -s "$t/r-new/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-new/$f" "$t/generated-sources/r/$f"; }
done
echo "$stamp" > "$t/aar.stamp"
