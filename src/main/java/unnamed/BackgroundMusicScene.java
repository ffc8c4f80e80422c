/*
 * Scenes that SoundManager.playMusic maps to background tracks; Problem plays the file named
 * Question.
 */
package unnamed;

public enum BackgroundMusicScene {
    Introduce, Main, Problem
}
