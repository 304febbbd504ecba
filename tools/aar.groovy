// Run by gmavenplus at generate-sources (see pom.xml). Maven puts no AAR on a class path, so this:
// 1. keeps one version (the highest) of each groupId:artifactId and turns scope runtime into compile;
// 2. unpacks each AAR (a zip with AndroidManifest.xml and classes.jar) under target/aar/ and puts
//    its classes.jar on the class paths;
// 3. runs Debian's aapt once for the app and every library with resources, writing the R classes
//    and the resource table Robolectric loads (test_config.properties).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'

def isAar = { File f ->
    if (f == null || !f.isFile()) return false
    new ZipFile(f).withCloseable { z -> z.getEntry('AndroidManifest.xml') != null && z.getEntry('classes.jar') != null }
}

def best = [:]
project.artifacts.each { a ->
    def key = "${a.groupId}:${a.artifactId}"
    def cur = best[key]
    if (cur == null || new ComparableVersion(a.version) > new ComparableVersion(cur.version)
            || (a.version == cur.version && a.type == 'aar')) {
        best[key] = a
    }
}

def resDirs = []
def packages = []
best.values().each { a ->
    if (a.scope == 'runtime') a.scope = 'compile'
    if (!isAar(a.file)) return
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.isDirectory()) {
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { it << z.getInputStream(e) }
            }
        }
        // aapt 10 knows neither android:lStar nor <id name="x"/> in values files.
        if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    a.file = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler(a.type)
    handler.addedToClasspath = true
    handler.extension = 'jar'
    a.artifactHandler = handler
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.isFile() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
    }
}
project.artifacts = new LinkedHashSet(best.values())

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-I', frameworkRes,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':'), '-J', rDir.path, '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(rDir.path)
project.addTestCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${new File(base, 'src/main/assets').absolutePath}
android_custom_package=com.valmedex.app
"""
