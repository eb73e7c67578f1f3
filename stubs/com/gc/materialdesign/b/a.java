// Stand-in for the material-design library's dialog helper: only the type of the editor's unused
// dialogHelper field.
package com.gc.materialdesign.b;

public class a {
}
