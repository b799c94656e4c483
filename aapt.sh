#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aar (their classes onto the class path), then aapt compiles the app's res with theirs into
# target/care.ap_ (read by Robolectric) and R.java (in target/generated-sources/r, compiled with the app).
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar-res"
mkdir -p "$out/classes" "$out/aar-res" "$out/generated-sources/r"
res_args=(-S src/main/res)
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  tmp="$out/aar-res/$name"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out/classes" >/dev/null 2>&1
  done
  # androidx 1.0 res clashes with support 28, which holds all its symbols
  case "$name" in androidx.*) continue;; esac
  [ -d "$tmp/res" ] && res_args+=(-S "$tmp/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.transition:android.support.coordinatorlayout:android.support.v7.cardview:android.support.v7.recyclerview:androidx.core:androidx.coordinatorlayout:com.google.android.gms.common:com.google.android.gms.base \
  -J "$out/generated-sources/r" -F "$out/care.ap_"
