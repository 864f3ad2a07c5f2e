/*
 * Draws a pair of eyes whose parts come from texture regions named by a colour prefix: a trimmed
 * white, two pupil sprites, a tintable mask and a blink overlay that starts hidden. Per-type
 * tables give the eye-line height and each pupil's rest position. Every update re-bases the parts
 * on the body's current vertical scale and position, eases each pupil a tenth of the way toward
 * its target, and runs the blink timer. A touch sets pupil targets that are held within a small
 * radius of the rest spot. With no touch, a countdown sends the pupils back to rest, after which
 * random blinks fire, and the shared mouth and prongs can be reset.
 */
package com.sytera.pippop.entity.menuDropper;

import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.texture.AVTextureRegion;

public class DropDownEyes extends Layer implements Tintable {
    /**
     * Eye-line height above the body's base for each type; only y is read, and update multiplies
     * it by the body's vertical scale.
     */
    private Point[] m_Offsets = { new Point(0, 45), new Point(0, 50), new Point(0, 48), new Point(0, 50), new Point(0, 35), new Point(0, 38), new Point(0, 40), new Point(0, 40)  };
    /**
     * Rest pupil positions per type, relative to the eye centre horizontally and to the eye line
     * vertically; they are also the return-to-rest targets and the centres of the limit in lookTo.
     */
    private Point[] m_LeftPupilPosition = { new Point(-84, 16), new Point(-84, 12), new Point(-94, 8), new Point(-79, 12), new Point(-85, 10), new Point(-96, 6), new Point(-94, 8), new Point(-75, 14)};
    private Point[] m_RightPupilPosition = { new Point(62, 16), new Point(62, 16), new Point(66, 8), new Point(54, 8), new Point(65, 8), new Point(73, 9), new Point(67, 9), new Point(55, 15)};

    /**
     * Within this distance of the rest spot a pupil follows the touch exactly; farther away it is
     * pinned at this distance.
     */
    private double m_LeftPupilMaxOffset = 9;
    private double m_RightPupilMaxOffset = 9;

    private DropDownProngs m_Prongs;
    private DropDownMouth m_Mouth;
    private int m_Type;

    private AVSprite m_White, m_LeftPupil, m_RightPupil, m_Mask, m_Blink;

    private Point m_CurLeftPupilPosition;
    private Point m_CurRightPupilPosition;

    private Point m_TarLeftPupilPosition;
    private Point m_TarRightPupilPosition;

    /**
     * Upper bound of the random wait before the next blink, in deltaTime units; increaseBlinkTime
     * drops it to 6, which makes blinks more frequent.
     */
    private int m_BlinkInterval = 50;
    private float m_ToNextBlink;
    /**
     * Time the blink overlay has been shown; update hides it once this passes 0.3.
     */
    private float m_BlinkTime;

    private boolean m_LookingAtCenter;
    /**
     * Countdown before the pupils return to rest. Because it is an int, the compound subtraction
     * in update truncates, so a small positive deltaTime removes a whole unit per frame: 50 -
     * 0.016 becomes 49.
     */
    private int m_ToLookCenter;

    public DropDownEyes(int type, String color, DropDownMouth mouth, DropDownProngs prongs) {
        m_Prongs = prongs;
        m_Mouth = mouth;

        m_Type = type;

        AVTextureRegion white = Assets.pieces.getTextureRegion(color + "EyeWhite").copy();
        // Trims 3 px from each side and 2 px from the top and bottom of the white before it
        // becomes a sprite.
        white.setRegionX(white.getRegionX() + 3);
        white.setRegionWidth(white.getRegionWidth() - 6 );

        white.setRegionY(white.getRegionY() + 2);
        white.setRegionHeight(white.getRegionHeight() - 4);

        m_White = new AVSprite(white);

        addChild(m_White);

        m_LeftPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));
        m_RightPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));

        addChild(m_LeftPupil);
        addChild(m_RightPupil);

        // Pupils start at their rest positions for this type.
        m_LeftPupil.setPosition((float) m_LeftPupilPosition[type].x , (float) m_LeftPupilPosition[type].y);
        m_RightPupil.setPosition((float) m_RightPupilPosition[type].x , (float) m_RightPupilPosition[type].y);

        AVTextureRegion mask = Assets.pieces.getTextureRegion(color + "EyeMask").copy();
        mask.setRegionX(mask.getRegionX() + 1);
        mask.setRegionWidth(mask.getRegionWidth() - 2 );

        mask.setRegionY(mask.getRegionY() + 2);
        mask.setRegionHeight(mask.getRegionHeight() - 4);

        m_Mask = new AVSprite(mask);
        addChild(m_Mask);

        AVTextureRegion blink = Assets.pieces.getTextureRegion(color + "EyeBlink").copy();

        blink.setRegionY(blink.getRegionY() + 2);
        blink.setRegionHeight(blink.getRegionHeight() - 4);

        m_Blink = new AVSprite(blink);
        addChild(m_Blink);

        m_Blink.visible = false;

        // White, mask and blink are centred on x = 0; their y is set on each update.
        m_White.setPosition(-white.getRegionWidth() / 2, 0);
        m_Mask.setPosition(-m_Mask.getWidth() / 2, 0);
        m_Blink.setPosition(-m_Blink.getWidth() / 2, 0);

        // Current and target pupils both start at rest, so nothing moves until a touch.
        m_CurLeftPupilPosition = new Point(m_LeftPupil.getX(), m_LeftPupil.getY());
        m_CurRightPupilPosition = new Point(m_RightPupil.getX(), m_RightPupil.getY());

        m_TarLeftPupilPosition = new Point(m_LeftPupil.getX(), m_LeftPupil.getY());
        m_TarRightPupilPosition = new Point(m_RightPupil.getX(), m_RightPupil.getY());

        // Draws the first random blink delay.
        setBlinkTime();
    }

    /**
     * Shows the overlay and restarts its timer; update hides it 0.3 later.
     */
    public void blink() {
        m_Blink.visible = true;
        m_BlinkTime = 0;
    }

    private float y;
    public void update(float bodyScale, float bodyPos, float deltaTime, Point touchLocation, boolean setMouth) {
        // Eye-line height scales with the body: type 0 at scale 1 and bodyPos 0 gives 45, and a
        // squash to scale 0.8 lowers it to 36.
        y = (float) (m_Offsets[m_Type].y * bodyScale) + bodyPos;

        m_White.setPosition(m_White.getX(), y);
        m_Mask.setPosition(m_Mask.getX(), y);
        m_Blink.setPosition(m_Blink.getX(), y);

        // Pupil x is used as is, while its y offset from the eye line is scaled like the body.
        m_RightPupil.setPosition((float) m_CurRightPupilPosition.x, (float) (y + bodyScale * m_CurRightPupilPosition.y));
        m_LeftPupil.setPosition((float) m_CurLeftPupilPosition.x, (float) (y + bodyScale * m_CurLeftPupilPosition.y));

        if(m_Blink.visible) {
            m_BlinkTime += deltaTime;

            if(m_BlinkTime > 0.3f) {
                m_Blink.visible = false;
            }
        }

        boolean resetMouth = true;

        if(touchLocation != null) {
            localTouch = getLocal(new Point(touchLocation.x, touchLocation.y));

            // Shifts the touch so it is measured from the eye line and the right pupil's rest
            // height, the same frame as the rest tables; the offsets used here are unscaled.
            localTouch.y -= m_Offsets[m_Type].y + m_RightPupilPosition[m_Type].y;
            resetMouth = false;

            lookTo(localTouch);

            m_LookingAtCenter = false;
            // Any touch cancels resting and restarts the countdown at 50.
            m_ToLookCenter = 50;
        } else {
            m_ToLookCenter -= deltaTime;
        }

        // The prongs and mouth go back to default and happy only on frames without a touch, and
        // only if the caller asks.
        if(resetMouth && setMouth) {
            m_Prongs.setState(DropDownProngs.ProngState.DEFAULT);
            m_Mouth.setMouthType(DropDownMouth.MouthType.HAPPY);
        }

        // When the countdown runs out, the targets become the table entries themselves; moveEye
        // writes only to the current points, so the tables stay unchanged.
        if(m_ToLookCenter <= 0 && !m_LookingAtCenter) {
            m_LookingAtCenter = true;
            m_TarLeftPupilPosition = m_LeftPupilPosition[m_Type];
            m_TarRightPupilPosition = m_RightPupilPosition[m_Type];
        } else if(m_LookingAtCenter) {
            m_ToNextBlink -= deltaTime;

            if(m_ToNextBlink < 0) {
                blink();
                setBlinkTime();
            }
        }

        moveEye(m_CurLeftPupilPosition, m_TarLeftPupilPosition);
        moveEye(m_CurRightPupilPosition, m_TarRightPupilPosition);
    }

    /**
     * Moves curPos a tenth of the remaining gap per call and stops once within 0.1; for example, x
     * going from -84 toward -75 steps to -83.1. The step does not depend on deltaTime.
     */
    private void moveEye(Point curPos, Point tarPos) {
        if(AVMathFunctions.distanceBetweenPoints(curPos, tarPos) >= 0.1f) {
            float xDif = (float) (- curPos.x + tarPos.x);
            float yDif = (float) (- curPos.y + tarPos.y);

            curPos.x += xDif * 0.1f;
            curPos.y += yDif * 0.1f;
        }
    }

    private void setBlinkTime() {
        // Random wait in the range [0, m_BlinkInterval).
        m_ToNextBlink = (float) (Math.random() * m_BlinkInterval);
    }


    @Override
    public void setTint(float r, float g, float b, float a) {
        // Only the mask takes the tint; the white, pupils and blink keep their colours.
        m_Mask.setTint(r, g, b, a);
    }

    @Override
    public void setTint(AVColor c) {
        setTint(c.r, c.g, c.b, c.a);
    }

    private Point localTouch;
    /**
     * Sets each pupil's target from a touch in eye-local coordinates. A touch inside the max
     * offset becomes the target directly: rest (-84, 16) and touch (-84, 20) are 4 apart, so the
     * target is (-84, 20). Otherwise a vector as long as the max offset is rotated by the angle
     * that angleBetweenTwoPoints gives for the touch and the rest spot, then added to the rest
     * spot.
     */
    private void lookTo(Point localTouch) {
        if(AVMathFunctions.distanceBetweenPoints(localTouch, m_LeftPupilPosition[m_Type]) < m_LeftPupilMaxOffset) {
            m_TarLeftPupilPosition = new Point(localTouch.x, localTouch.y);
        } else {
            //not in range: rotate the max offset by the angle between the two points
            double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch, m_LeftPupilPosition[m_Type]);

            Point offset = new Point(m_LeftPupilMaxOffset, 0);
            offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0), eyeAngle);

            m_TarLeftPupilPosition = new Point(m_LeftPupilPosition[m_Type].x + offset.x, m_LeftPupilPosition[m_Type].y + offset.y);
        }

        if(AVMathFunctions.distanceBetweenPoints(localTouch, m_RightPupilPosition[m_Type]) < m_RightPupilMaxOffset) {
            m_TarRightPupilPosition = new Point(localTouch.x, localTouch.y);
        } else {
            double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch, m_RightPupilPosition[m_Type]);

            Point offset = new Point(m_RightPupilMaxOffset, 0);
            offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0), eyeAngle);

            m_TarRightPupilPosition = new Point(m_RightPupilPosition[m_Type].x + offset.x, m_RightPupilPosition[m_Type].y + offset.y);
        }
    }

    public void increaseBlinkTime() {
        // Sets the interval to 6 and draws a new delay at once, so the shorter wait applies to the
        // very next blink.
        m_BlinkInterval = 6;
        setBlinkTime();
    }
}
