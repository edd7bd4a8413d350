/*
 * Immutable event carrying three int modes, compared by value: two instances are equal only when
 * playMode, loopMode and shuffleMode all match. hashCode folds the fields with multiplier 31, so
 * (1, 2, 3) gives (1*31+2)*31+3 = 1026. toString prints all three fields.
 */
package app.core;

public final class ModesDelta extends HostEvent {
    public final int playMode;
    public final int loopMode;
    public final int shuffleMode;

    public ModesDelta(int playMode, int loopMode, int shuffleMode) {
        this.playMode = playMode;
        this.loopMode = loopMode;
        this.shuffleMode = shuffleMode;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModesDelta)) {
            return false;
        }
        ModesDelta other = (ModesDelta) obj;
        if (this.playMode != other.playMode) {
            return false;
        }
        if (this.loopMode != other.loopMode) {
            return false;
        }
        return this.shuffleMode == other.shuffleMode;
    }

    public final int hashCode() {
        return (((this.playMode * 31) + this.loopMode) * 31) + this.shuffleMode;
    }

    public final String toString() {
        return "ModesDelta(playMode=" + this.playMode + ", loopMode=" + this.loopMode + ", shuffleMode=" + this.shuffleMode + ")";
    }
}
