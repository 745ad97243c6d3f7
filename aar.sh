cd target && mkdir -p r && for a; do unzip -qod ${a##*/} $a && unzip -qod classes ${a##*/}/classes.jar; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $(printf -- '-S %s ' *.aar/res) -J r -F r.ap_ \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' *.aar/AndroidManifest.xml | tr '\n' :)com.elberex.tasks && javac -d classes $(find r -name '*.java')
