/*
 * Moves a cursor point toward the player's focused monster, or else its focused NPC, aiming a
 * quarter of the target's height above its y. Each update uses integer easing that carries a small
 * velocity remainder. update stops the movement, clearing the host's move target and path, when
 * nothing is focused, when idleTicks reaches zero, or when the cursor enters a box of a quarter of
 * the target's width and height around the aim point. draw chooses an animation image and frame
 * from the direction between the cursor and the aim point.
 */
package unnamed;

public final class TargetFollower {

    public int x, y, idleTicks = 0;
    private int targetX, targetY, accelX, accelY, velocityX, velocityY;
    private Player host;
    private FrameSet frames = null;

    private static byte[] frameSequence = {0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0,1,2,1,0};
    private static int[] angleBounds = {0,15,37,52,75,105,127,142,165,195,217,232,255,285,307,322,345,370};
    private static int[] frameIndices = {0,0,0,7,6,6,6,2,2,3,3,4,5,5,5,1};

    public TargetFollower(Player player, FrameSet frames) {
        this.host = player;
        this.frames = frames;
    }

    public void update() {
        if (host.focusedMonster == null && host.focusedNpc == null) {
            reset();
            return;
        }
        if (host.focusedMonster != null) {
            targetX = host.focusedMonster.x;
            targetY = host.focusedMonster.y - host.focusedMonster.height / 4;
        } else if (host.focusedNpc != null) {
            targetX = host.focusedNpc.x;
            targetY = host.focusedNpc.y - host.focusedNpc.height / 4;
        }

        int dx = targetX - x;
        int dy = targetY - y;
        int shift = 4;
        // The step divisor drops from 16 to 8 when dx+dy is below 60, so movement speeds up near
        // the target.
        if (dx + dy < 60) shift = 3;
        else if (dx + dy < 30) shift = 2;

        if (x != targetX) {
            // A gap under 5 px snaps straight to the target.
            if (dx > 0 && dx < 5) {
                x = targetX;
            } else if (dx < 0 && dx > -5) {
                x = targetX;
            } else {
                // Example with dy=0: dx=100 and velocity 0 gives velocity 400, moves 400>>4 = 25
                // and keeps 0. Next, dx=75 gives velocity 300, moves 18 and keeps 12.
                accelX = (targetX - x) << 2;
                velocityX += accelX;
                x += velocityX >> shift;
                // Only the low 4 bits carry over, a sub-step remainder rather than real momentum.
                velocityX &= 15;
            }
        }
        if (y != targetY) {
            if (dy > 0 && dy < 5) {
                y = targetY;
            } else if (dy < 0 && dy > -5) {
                y = targetY;
            } else {
                accelY = (targetY - y) << 2;
                velocityY += accelY;
                y += velocityY >> shift;
                velocityY &= 15;
            }
        }

        int minX = 0, minY = 0, maxX = 0, maxY = 0;
        if (host.focusedMonster != null) {
            minX = targetX - host.focusedMonster.width / 4;
            maxX = targetX + host.focusedMonster.width / 4;
            minY = targetY - host.focusedMonster.height / 4;
            maxY = targetY + host.focusedMonster.height / 4;
        } else if (host.focusedNpc != null) {
            minX = targetX - host.focusedNpc.width / 4;
            maxX = targetX + host.focusedNpc.width / 4;
            minY = targetY - host.focusedNpc.height / 4;
            maxY = targetY + host.focusedNpc.height / 4;
        }
        // If idleTicks is 0 when update runs, the stop check below resets the follower at once, so
        // the caller must set idleTicks to a positive count to run.
        if (idleTicks > 0) idleTicks --;

        // Stop once time runs out or the cursor has reached the target area
        if (idleTicks == 0 || (x >= minX && x <= maxX && y >= minY && y <= maxY)) {
            reset();
        }
    }

    /**
     * Also clears the host's move target and path, stopping the movement this follower belongs to.
     */
    private void reset() {
        host.moveTarget = null;
        x = y = targetX = targetY = accelX = accelY = velocityX = velocityY = 0;
        host.clearPath();
    }

    public void draw(DrawSurface surface) {
        // y is negated because screen y grows downward.
        int angle = MathUtil.angle(targetX - x, -(targetY - y));
        int frameIdx = 0;

        // Bounds are inclusive on both sides, so the first matching range wins; the last range
        // maps to index 0, like the first. If nothing matches, index 0 is used.
        for(int i = 0; i < angleBounds.length - 1; i++) {
            if (angle >= angleBounds[i] && angle <= angleBounds[i + 1]) {
                if (i >= 16) {
                    frameIdx = 0;
                } else {
                    frameIdx = i;
                }
                break;
            }
        }
        SpriteRenderer.drawFrame(surface, frames.images[frameSequence[frameIdx]], x, y, frameIndices[frameIdx], 3);
    }
}
