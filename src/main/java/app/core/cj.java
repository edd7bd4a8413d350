package app.core;

/** Compile-only shell: the target type of ValueAdapter.bindValue (name kept as imported). */
public class cj {
}
