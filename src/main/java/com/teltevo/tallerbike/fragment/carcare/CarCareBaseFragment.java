/*
 * Abstract fragment that makes subclasses save their data between steps and show their own errors.
 */
package com.teltevo.tallerbike.fragment.carcare;

import androidx.fragment.app.Fragment;

public abstract class CarCareBaseFragment extends Fragment {

    public abstract void saveData(int step, int next_step);

    public abstract void showErrors();
}
