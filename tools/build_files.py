"""The Java files in the build: src/main/java and stubs/lib, less the pom's compiler excludes."""
import os, re

def build_files():
    pom = open('pom.xml').read()
    excludes = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
    for top in ('src/main/java', 'stubs/lib'):
        for root, _, fs in os.walk(top):
            for f in sorted(fs):
                rel = os.path.relpath(os.path.join(root, f), top)
                if f.endswith('.java') and rel not in excludes:
                    yield os.path.join(root, f)
