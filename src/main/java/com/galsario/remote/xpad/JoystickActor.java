/*
 * Turns joystick offsets into press and release events for compass regions. The constructor picks
 * one angle mapper from the joystick mode and builds a repeat task for each configured action,
 * stored by region ordinal. Each move call maps the offset to a set of regions and compares it
 * with the regions held since the last call. It releases the regions that are no longer covered
 * and presses only the new ones, so a held direction is pressed once and not again on every move.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.actor.Actor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo.RepeatPolicy;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo.Region;

import java.util.ArrayList;
import java.util.EnumSet;

public class JoystickActor extends Actor {

    /**
     * Implementations must return a fresh set on each call, because move changes the returned set
     * with removeAll.
     */
    public interface RegionMapper {
        public EnumSet<Region> regionsForAngle(float angle);
    }

    // Rounds the angle to the nearest of eight 45 degree sectors; diagonals press two regions.
    private final static RegionMapper MIXED_MODE_MAPPER = new RegionMapper() {
        final ArrayList<EnumSet<Region>> regions = new ArrayList<EnumSet<Region>>();
        {
            regions.add(EnumSet.of(Region.EAST));
            regions.add(EnumSet.of(Region.EAST, Region.SOUTH));
            regions.add(EnumSet.of(Region.SOUTH));
            regions.add(EnumSet.of(Region.SOUTH, Region.WEST));
            regions.add(EnumSet.of(Region.WEST));
            regions.add(EnumSet.of(Region.WEST, Region.NORTH));
            regions.add(EnumSet.of(Region.NORTH));
            regions.add(EnumSet.of(Region.NORTH, Region.EAST));
        }

        @Override
        public EnumSet<Region> regionsForAngle(float angle) {
            // The angle arrives in [0, 2π) from angle(). Example: 0.8 rad gives 0.8*8/π ≈ 2.04;
            // adding 1 gives 3.04, halving gives 1.52 and flooring gives 1, so EAST and SOUTH.
            // Near 2π the index reaches 8 and % 8 wraps it back to EAST. The clone keeps move from
            // altering the shared table.
            return regions.get((int) Math.floor((angle * 8.0f / Math.PI + 1) / 2) % 8).clone();
        }
    };

    // Rounds the angle to the nearest of eight 45 degree sectors.
    private final static RegionMapper P8_MAPPER = new RegionMapper() {
        @Override
        public EnumSet<Region> regionsForAngle(float angle) {
            return EnumSet.of(DIRECTIONS[(int) Math.floor((angle * 8.0f / Math.PI + 1) / 2) % 8]);
        }
    };

    // Rounds the angle to the nearest of four 90 degree sectors.
    private final static RegionMapper P4_MAPPER = new RegionMapper() {
        @Override
        public EnumSet<Region> regionsForAngle(float angle) {
            // Scaling by 4/π yields one of four 90 degree sectors, and * 2 picks every other entry
            // of DIRECTIONS, so only EAST, SOUTH, WEST or NORTH can result. Example: π/2 gives (2
            // + 1) / 2 = 1.5, which floors to 1, giving index 2, SOUTH.
            return EnumSet.of(DIRECTIONS[(int) Math.floor((angle * 4.0f / Math.PI + 1) / 2)
                    % 4 * 2]);
        }
    };

    /**
     * Order matches the sector index the mappers compute, starting at angle zero and turning
     * toward positive y.
     */
    static final Region[] DIRECTIONS = { Region.EAST, Region.SOUTHEAST, Region.SOUTH,
            Region.SOUTHWEST, Region.WEST, Region.NORTHWEST, Region.NORTH, Region.NORTHEAST };

    /**
     * Indexed by Region ordinal; slots for regions with no configured action stay null.
     */
    private final RepeatScheduler.RepeatTask[] regionActions = new RepeatScheduler.RepeatTask[9];

    private final RegionMapper angleMapper;
    private EnumSet<Region> activeRegions = EnumSet.noneOf(Region.class);

    private final float nubMoveRadiusMin;
    private final RepeatScheduler actionFactory = RepeatScheduler.getInstance();
    private final RepeatPolicy repeatPolicy;

    public JoystickActor(XPadHost host, JoystickInfo info) {
        this.repeatPolicy = info.getRepeatPolicy();
        this.nubMoveRadiusMin = info.getNubMoveRadiusMin();

        switch (info.getJoystickMode()) {
        case P4:
            angleMapper = P4_MAPPER;
            break;
        case P8:
            angleMapper = P8_MAPPER;
            break;
        case P4TO8:
            angleMapper = MIXED_MODE_MAPPER;
            break;
        default:
            throw new IllegalArgumentException("invalid joystick mode");
        }

        ActorFactory actorFactory = new ActionActorFactory(host);
        for (ActionInfo action : info.getActionList()) {
            Actor actor = actorFactory.create(ButtonInfo.TriggerType.DEFAULT, action,
                    repeatPolicy);
            // The action's region number indexes Region.values(), so a number outside the enum's
            // range throws ArrayIndexOutOfBoundsException here.
            regionActions[Region.values()[action.getRegion()].ordinal()] =
                    actionFactory.createTask(actor, repeatPolicy);
        }
    }

    private void pressRegions(EnumSet<Region> regions) {
        for (Region region : regions) {
            regionActions[region.ordinal()].press();
        }
    }

    private void releaseRegions(EnumSet<Region> regions) {
        for (Region region : regions) {
            regionActions[region.ordinal()].release();
        }
    }

    private static double distance(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    private static double angle(float x, float y) {
        // atan2 returns values in (-π, π]; adding 2π to negative results moves the range to [0,
        // 2π), which the mappers' sector arithmetic expects.
        double angle = Math.atan2(y, x);
        if (angle < 0) {
            return Math.PI * 2 + angle;
        } else {
            return angle;
        }
    }

    @Override
    public void move(float x, float y) {
        EnumSet<Region> newRegions;
        // Inside the dead zone no region is wanted, so every held region is released.
        if (distance(x, y) < nubMoveRadiusMin) {
            newRegions = EnumSet.noneOf(Region.class);
        } else {
            float a = (float) angle(x, y);
            newRegions = angleMapper.regionsForAngle(a);
        }

        // Example: with {EAST} held and {EAST, SOUTH} new, released stays empty, activeRegions
        // stays {EAST} and newRegions shrinks to {SOUTH}. Only SOUTH is pressed, and activeRegions
        // ends as {EAST, SOUTH}.
        EnumSet<Region> releasedRegions = activeRegions.clone();
        releasedRegions.removeAll(newRegions);
        activeRegions.removeAll(releasedRegions);
        newRegions.removeAll(activeRegions);

        // Releases go out before presses, so a change of direction ends the old action before the
        // new one starts.
        releaseRegions(releasedRegions);
        pressRegions(newRegions);
        activeRegions.addAll(newRegions);
    }
}
