/*
 * Walks the 汽车票 flow from the service grid to the seat lock. It checks that the start station
 * picked by name travels with its id "1" through the schedule search and into the lock request.
 * Each step waits for the backend request or the shown text it depends on before the next click.
 */
package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmeza.mfqq.R;

import org.junit.Test;

import java.time.Duration;

/** 汽车票: start station, destination, schedules, the order form and its seat lock. */
public class BusTicketTest extends JinlaiTestBase {
    @Test
    public void chosenStartStationReachesTheSeatLockAndHalfFareIsInYuan() throws Exception {
        Activity travel = openService("汽车票");
        click(travel.findViewById(R.id.ll_qby_ticket));
        idle(Duration.ofMillis(300));
        click(travel.findViewById(R.id.lin_start));
        awaitRequest("/service/station2/getStartStation");
        await(() -> shows(travel, "靖江汽车客运站"));
        clickRow(travel, "靖江汽车客运站");
        assertEquals("靖江汽车客运站", text(travel, R.id.tv_qby_pzd));
        click(travel.findViewById(R.id.ll_qby_destination));
        // 南京 only signals that the destination list has loaded; the station actually picked is 泰州.
        await(() -> shows(travel, "南京"));
        clickRow(travel, "泰州");
        click(travel.findViewById(R.id.btn_qby_start));
        Activity shifts = follow(travel);
        assertTrue(awaitRequest("/service/station2/GetSchTkPlanByStation", "\"CarryStaName\":\"靖江汽车客运站\"").contains("\"CarryStaId\":\"1\""));
        await(() -> shifts.findViewById(R.id.ll_qby_rv_item) != null);
        click(shifts.findViewById(R.id.ll_qby_rv_item));
        Activity order = follow(shifts);
        idle(Duration.ofMillis(300));
        // The half fare, 16.0, is half of the full 32.0 and is shown in the same yuan format with
        // the same x0 suffix.
        assertEquals("32.0x0", text(order, R.id.tv_qby_car_meny));
        assertEquals("16.0x0", text(order, R.id.tv_qby_halfcar_meny));
        click(order.findViewById(R.id.btn_qby_add_passenger));
        await(() -> order.findViewById(R.id.ll_qbY_onclik) != null);
        click(order.findViewById(R.id.ll_qbY_onclik));
        idle(Duration.ofMillis(300));
        click(order.findViewById(R.id.btn_qby_submit));
        String lock = awaitRequest("/service/station2/TryLockTicket");
        assertTrue(lock, lock.contains("\"CarryStaId\":\"1\"") && lock.contains("\"CarryStaName\":\"靖江汽车客运站\""));
    }
}
