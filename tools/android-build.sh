#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources:
#  - unpacks the AARs that target/android/main.list names and puts their classes into target/classes,
#    and the test-only AARs of target/android/test.list into target/android/test-classes;
#  - takes PageIndicator and TitlePageIndicator with their res out of the ViewPagerIndicator apklib;
#  - compiles src/main/res with the libraries' res into target/android/resources.ap_ (Debian's aapt)
#    and generates R for the app, com.welnora.crosspromo and each library package whose classes use R;
#  - makes the stand-in servers' TLS key and the trust store that tests and the start command use.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/android
mkdir -p "$work" "$target/classes" "$work/test-classes" "$target/generated-sources/r" "$target/generated-sources/apklib"

res_dirs=()
packages=(com.welnora.crosspromo)
n=0
IFS=':' read -r -a main_files < "$work/main.list" || true
for f in "${main_files[@]}"; do
    n=$((n + 1))
    dir=$work/lib/$n
    if [ ! -f "$dir/.done" ] || [ "$f" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$f" -d "$dir"
        case "$f" in
            *.aar)
                for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
                done ;;
            *.apklib)
                mkdir -p "$target/generated-sources/apklib/com/viewpagerindicator"
                cp "$dir/src/com/viewpagerindicator/PageIndicator.java" \
                   "$dir/src/com/viewpagerindicator/TitlePageIndicator.java" \
                   "$target/generated-sources/apklib/com/viewpagerindicator/" ;;
        esac
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        case "$f" in
            *.apklib) packages+=("$pkg") ;;
            *) [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -a -q "${pkg//.//}/R\\$" && packages+=("$pkg") ;;
        esac
    fi
done

# test-only AARs (Robolectric brings androidx.test as AARs), unpacked again only when the list changes
if ! cmp -s "$work/test.list" "$work/test-classes/.list"; then
    IFS=':' read -r -a test_files < "$work/test.list" || true
    main_list=":$(cat "$work/main.list"):"
    for f in "${test_files[@]}"; do
        case "$main_list" in *":$f:"*) continue ;; esac
        tmp=$(mktemp -d)
        if unzip -q -o "$f" classes.jar -d "$tmp" 2>/dev/null; then
            unzip -q -o "$tmp/classes.jar" -d "$work/test-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        fi
        rm -rf "$tmp"
    done
    cp "$work/test.list" "$work/test-classes/.list"
fi

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$work/r" && mkdir -p "$work/r"
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$work/r" -F "$work/resources.ap_"
(cd "$work/r" && find . -name R.java) | while read -r r; do
    out=$target/generated-sources/r/$r
    cmp -s "$work/r/$r" "$out" || { mkdir -p "$(dirname "$out")"; cp "$work/r/$r" "$out"; }
done

# TLS for the stand-in servers: a key for them, and a trust store holding only its certificate
# (made anew when the certificate lacks a host name added since)
stubs=$target/stubs
if ! grep -qs crosspromo.example "$stubs/stubs.cer"; then
    mkdir -p "$stubs" && rm -f "$stubs"/stubs*.p12
    keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$stubs/stubs-key.p12" -storepass stubs-tls -keypass stubs-tls -dname CN=api.airpush.com \
        -ext SAN=dns:api.airpush.com,dns:api.adnetwork.example,dns:crosspromo.example >/dev/null 2>&1
    keytool -exportcert -alias stubs -keystore "$stubs/stubs-key.p12" -storepass stubs-tls -file "$stubs/stubs.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stubs -file "$stubs/stubs.cer" -storetype PKCS12 \
        -keystore "$stubs/stubs.p12" -storepass stubs-tls >/dev/null 2>&1
fi
