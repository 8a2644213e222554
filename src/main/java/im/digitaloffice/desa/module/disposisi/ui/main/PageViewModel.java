/*
 * Holds two LiveData inputs, a section index and a Disposisi list, and exposes each through
 * Transformations.map. For example, setIndex(2) makes getText() emit "Hello world from section:
 * 2". getData() passes the list set by setData through unchanged.
 */
package im.digitaloffice.desa.module.disposisi.ui.main;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import java.util.List;

import model.Disposisi;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private MutableLiveData<List<Disposisi>> mList = new MutableLiveData<>();

    private LiveData<String> mText = Transformations.map(mIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return "Hello world from section: " + input;
        }
    });

    /**
     * The identity map lets callers observe the list without being able to set it; the mapped
     * values only update while something observes them.
     */
    private LiveData<List<Disposisi>> mData = Transformations.map(mList, new Function<List<Disposisi>, List<Disposisi>>() {
        @Override
        public List<Disposisi> apply(List<Disposisi> input) {
            return input;
        }
    });

    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public void setData(List<Disposisi> data) {
        mList.setValue(data);
    }

    public LiveData<String> getText() {
        return mText;
    }

    public LiveData<List<Disposisi>> getData() {
        return mData;
    }
}
